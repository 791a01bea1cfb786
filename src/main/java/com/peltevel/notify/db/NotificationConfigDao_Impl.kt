/*
 * Stores and reads NotificationConfig rows in the notification_configs table through a Room
 * database. A single insert adapter, built once in init, binds the nine fields in column order for
 * every save. Reads prepare a statement, resolve column indexes by name, step through rows and
 * rebuild each object, turning 0/1 integers back into booleans. Every call runs inside
 * performSuspending: reads are marked read-only with no transaction, writes run in a transaction,
 * and each prepared statement is closed in a finally block.
 */
package com.peltevel.notify.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress(
	names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"],
)
public class NotificationConfigDao_Impl(
	__db: RoomDatabase,
) : NotificationConfigDao {
	private val __db: RoomDatabase

	/**
	 * Built once and reused by every saveConfig call, so the insert SQL and binding logic live in
	 * one place.
	 */
	private val __insertAdapterOfNotificationConfig: EntityInsertAdapter<NotificationConfig>
	init {
		this.__db = __db
		this.__insertAdapterOfNotificationConfig = object :
				EntityInsertAdapter<NotificationConfig>() {
			// INSERT OR REPLACE means a row that breaks a uniqueness constraint is deleted and
			// replaced by the new one instead of the insert failing.
			protected override fun createQuery(): String =
					"INSERT OR REPLACE INTO `notification_configs` (`packageName`,`soundResId`,`useVibration`,`vibrationPattern`,`useTts`,`ttsReadAppName`,`isEnabled`,`repeatType`,`repeatSchema`) VALUES (?,?,?,?,?,?,?,?,?)"

			// Bind positions are 1-based and must match the column list in createQuery exactly.
			// Booleans go in as integers, so useVibration = true binds 1 at position 3 and false
			// binds 0.
			protected override fun bind(statement: SQLiteStatement, entity: NotificationConfig) {
				statement.bindText(1, entity.packageName)
				statement.bindLong(2, entity.soundResId.toLong())
				val _tmp: Int = if (entity.useVibration) 1 else 0
				statement.bindLong(3, _tmp.toLong())
				statement.bindText(4, entity.vibrationPattern)
				val _tmp_1: Int = if (entity.useTts) 1 else 0
				statement.bindLong(5, _tmp_1.toLong())
				val _tmp_2: Int = if (entity.ttsReadAppName) 1 else 0
				statement.bindLong(6, _tmp_2.toLong())
				val _tmp_3: Int = if (entity.isEnabled) 1 else 0
				statement.bindLong(7, _tmp_3.toLong())
				statement.bindLong(8, entity.repeatType.toLong())
				statement.bindText(9, entity.repeatSchema)
			}
		}
	}

	/**
	 * Arguments are read-only = false and in-transaction = true, so the upsert runs as a write
	 * inside its own transaction.
	 */
	public override suspend fun saveConfig(config: NotificationConfig): Unit = performSuspending(__db, false, true) { _connection ->
		__insertAdapterOfNotificationConfig.insert(_connection, config)
	}

	public override suspend fun getConfig(packageName: String): NotificationConfig? {
		// The single placeholder is bound to packageName at index 1 below, so the value is never
		// spliced into the SQL text.
		val _sql: String = "SELECT * FROM notification_configs WHERE packageName = ?"
		return performSuspending(__db, true, false) { _connection ->
			val _stmt: SQLiteStatement = _connection.prepare(_sql)
			try {
				var _argIndex: Int = 1
				_stmt.bindText(_argIndex, packageName)
				// Indexes are looked up by name rather than assumed from SELECT *, and a missing
				// column throws here before any row is read.
				val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_stmt, "packageName")
				val _columnIndexOfSoundResId: Int = getColumnIndexOrThrow(_stmt, "soundResId")
				val _columnIndexOfUseVibration: Int = getColumnIndexOrThrow(_stmt, "useVibration")
				val _columnIndexOfVibrationPattern: Int = getColumnIndexOrThrow(_stmt, "vibrationPattern")
				val _columnIndexOfUseTts: Int = getColumnIndexOrThrow(_stmt, "useTts")
				val _columnIndexOfTtsReadAppName: Int = getColumnIndexOrThrow(_stmt, "ttsReadAppName")
				val _columnIndexOfIsEnabled: Int = getColumnIndexOrThrow(_stmt, "isEnabled")
				val _columnIndexOfRepeatType: Int = getColumnIndexOrThrow(_stmt, "repeatType")
				val _columnIndexOfRepeatSchema: Int = getColumnIndexOrThrow(_stmt, "repeatSchema")
				val _result: NotificationConfig?
				if (_stmt.step()) {
					val _tmpPackageName: String
					_tmpPackageName = _stmt.getText(_columnIndexOfPackageName)
					val _tmpSoundResId: Int
					// The column is read as a Long and narrowed with toInt, which keeps only the
					// low 32 bits if a larger value was ever stored.
					_tmpSoundResId = _stmt.getLong(_columnIndexOfSoundResId).toInt()
					val _tmpUseVibration: Boolean
					val _tmp: Int
					_tmp = _stmt.getLong(_columnIndexOfUseVibration).toInt()
					// Any nonzero stored value reads as true, so 1 and 2 both give true and only 0
					// gives false.
					_tmpUseVibration = _tmp != 0
					val _tmpVibrationPattern: String
					_tmpVibrationPattern = _stmt.getText(_columnIndexOfVibrationPattern)
					val _tmpUseTts: Boolean
					val _tmp_1: Int
					_tmp_1 = _stmt.getLong(_columnIndexOfUseTts).toInt()
					_tmpUseTts = _tmp_1 != 0
					val _tmpTtsReadAppName: Boolean
					val _tmp_2: Int
					_tmp_2 = _stmt.getLong(_columnIndexOfTtsReadAppName).toInt()
					_tmpTtsReadAppName = _tmp_2 != 0
					val _tmpIsEnabled: Boolean
					val _tmp_3: Int
					_tmp_3 = _stmt.getLong(_columnIndexOfIsEnabled).toInt()
					_tmpIsEnabled = _tmp_3 != 0
					val _tmpRepeatType: Int
					_tmpRepeatType = _stmt.getLong(_columnIndexOfRepeatType).toInt()
					val _tmpRepeatSchema: String
					_tmpRepeatSchema = _stmt.getText(_columnIndexOfRepeatSchema)
					_result = NotificationConfig(_tmpPackageName,_tmpSoundResId,_tmpUseVibration,_tmpVibrationPattern,_tmpUseTts,_tmpTtsReadAppName,_tmpIsEnabled,_tmpRepeatType,_tmpRepeatSchema)
				} else {
					_result = null
				}
				_result
			} finally {
				_stmt.close()
			}
		}
	}

	/**
	 * Same column mapping as getConfig, but with no filter and a list result.
	 */
	public override suspend fun getAllConfigs(): List<NotificationConfig> {
		val _sql: String = "SELECT * FROM notification_configs"
		return performSuspending(__db, true, false) { _connection ->
			val _stmt: SQLiteStatement = _connection.prepare(_sql)
			try {
				val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_stmt, "packageName")
				val _columnIndexOfSoundResId: Int = getColumnIndexOrThrow(_stmt, "soundResId")
				val _columnIndexOfUseVibration: Int = getColumnIndexOrThrow(_stmt, "useVibration")
				val _columnIndexOfVibrationPattern: Int = getColumnIndexOrThrow(_stmt, "vibrationPattern")
				val _columnIndexOfUseTts: Int = getColumnIndexOrThrow(_stmt, "useTts")
				val _columnIndexOfTtsReadAppName: Int = getColumnIndexOrThrow(_stmt, "ttsReadAppName")
				val _columnIndexOfIsEnabled: Int = getColumnIndexOrThrow(_stmt, "isEnabled")
				val _columnIndexOfRepeatType: Int = getColumnIndexOrThrow(_stmt, "repeatType")
				val _columnIndexOfRepeatSchema: Int = getColumnIndexOrThrow(_stmt, "repeatSchema")
				val _result: MutableList<NotificationConfig> = mutableListOf()
				// step returns false once rows run out, so an empty table yields an empty list
				// rather than null.
				while (_stmt.step()) {
					val _item: NotificationConfig
					val _tmpPackageName: String
					_tmpPackageName = _stmt.getText(_columnIndexOfPackageName)
					val _tmpSoundResId: Int
					_tmpSoundResId = _stmt.getLong(_columnIndexOfSoundResId).toInt()
					val _tmpUseVibration: Boolean
					val _tmp: Int
					_tmp = _stmt.getLong(_columnIndexOfUseVibration).toInt()
					_tmpUseVibration = _tmp != 0
					val _tmpVibrationPattern: String
					_tmpVibrationPattern = _stmt.getText(_columnIndexOfVibrationPattern)
					val _tmpUseTts: Boolean
					val _tmp_1: Int
					_tmp_1 = _stmt.getLong(_columnIndexOfUseTts).toInt()
					_tmpUseTts = _tmp_1 != 0
					val _tmpTtsReadAppName: Boolean
					val _tmp_2: Int
					_tmp_2 = _stmt.getLong(_columnIndexOfTtsReadAppName).toInt()
					_tmpTtsReadAppName = _tmp_2 != 0
					val _tmpIsEnabled: Boolean
					val _tmp_3: Int
					_tmp_3 = _stmt.getLong(_columnIndexOfIsEnabled).toInt()
					_tmpIsEnabled = _tmp_3 != 0
					val _tmpRepeatType: Int
					_tmpRepeatType = _stmt.getLong(_columnIndexOfRepeatType).toInt()
					val _tmpRepeatSchema: String
					_tmpRepeatSchema = _stmt.getText(_columnIndexOfRepeatSchema)
					_item = NotificationConfig(_tmpPackageName,_tmpSoundResId,_tmpUseVibration,_tmpVibrationPattern,_tmpUseTts,_tmpTtsReadAppName,_tmpIsEnabled,_tmpRepeatType,_tmpRepeatSchema)
					_result.add(_item)
				}
				_result
			} finally {
				_stmt.close()
			}
		}
	}

	/**
	 * Removes every row in a write transaction; the statement returns no rows, so step is called
	 * once and its result is ignored.
	 */
	public override suspend fun clearAll(): Unit {
		val _sql: String = "DELETE FROM notification_configs"
		return performSuspending(__db, false, true) { _connection ->
			val _stmt: SQLiteStatement = _connection.prepare(_sql)
			try {
				_stmt.step()
			} finally {
				_stmt.close()
			}
		}
	}

	public companion object {
		/**
		 * Returns an empty list because every mapped field is stored directly as text or integer
		 * with no converter.
		 */
		public fun getRequiredConverters(): List<KClass<*>> = emptyList()
	}
}
