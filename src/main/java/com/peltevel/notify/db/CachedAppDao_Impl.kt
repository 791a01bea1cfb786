/*
 * Stores and reads cached app rows in Room, each holding a package name, a name and a device id.
 * One insert adapter builds an `INSERT OR REPLACE` statement and binds each entity's three text
 * fields in column order. Reads select by `deviceId` and map each row back into a `CachedApp`.
 * Every operation runs its SQL on a connection supplied by `performSuspending`; writes run in a
 * transaction and reads are read-only.
 */
package com.peltevel.notify.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "RemoveRedundantQualifierName"])
public class CachedAppDao_Impl(
  __db: RoomDatabase,
) : CachedAppDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfCachedApp: EntityInsertAdapter<CachedApp>
  init {
    this.__db = __db
    this.__insertAdapterOfCachedApp = object : EntityInsertAdapter<CachedApp>() {
      // A row that collides on a key is replaced rather than making the insert fail.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `cached_apps` (`packageName`,`name`,`deviceId`) VALUES (?,?,?)"

      // Bind indexes are 1-based and must follow the column order listed in `createQuery`.
      protected override fun bind(statement: SQLiteStatement, entity: CachedApp) {
        statement.bindText(1, entity.packageName)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.deviceId)
      }
    }
  }

  /**
   * All apps in the list are inserted within one transaction; an empty list writes nothing.
   */
  public override suspend fun insertAll(apps: List<CachedApp>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCachedApp.insert(_connection, apps)
  }

  public override suspend fun getAll(deviceId: String): List<CachedApp> {
    val _sql: String = "SELECT * FROM cached_apps WHERE deviceId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, deviceId)
        // Columns are looked up by name once, before the loop, because `SELECT *` fixes no order;
        // a missing column throws.
        val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_stmt, "packageName")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "deviceId")
        val _result: MutableList<CachedApp> = mutableListOf()
        while (_stmt.step()) {
          val _item: CachedApp
          val _tmpPackageName: String
          _tmpPackageName = _stmt.getText(_columnIndexOfPackageName)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpDeviceId: String
          _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId)
          _item = CachedApp(_tmpPackageName,_tmpName,_tmpDeviceId)
          _result.add(_item)
        }
        // Returns an empty list when no row has this `deviceId`.
        _result
      } finally {
        // Closing in `finally` releases the statement even if binding or reading throws.
        _stmt.close()
      }
    }
  }

  public override suspend fun clearAll() {
    val _sql: String = "DELETE FROM cached_apps"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // One `step` runs the `DELETE`, which removes every row and yields no result rows.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
