/*
 * Implements GlobalSettingsDao on a RoomDatabase, keeping app-wide settings in the global_settings
 * table, where reads and the tab update only touch the row with id 1. Saving goes through one
 * insert adapter built in init, which writes every column with INSERT OR REPLACE, so a row is only
 * visible to the readers here if it was saved with id 1. Both readers run the same query and map
 * columns by name into a GlobalSettings, closing the statement in a finally block. getSettings
 * reads once, while getSettingsFlow re-runs the query each time Room reports that global_settings
 * has changed. Booleans are stored as integers, with 0 read back as false and anything else as
 * true.
 */
package com.peltevel.notify.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress(
    "CAST_NEVER_SUCCEEDS",
    "LocalVariableName",
    "MayBeConstant",
    "RedundantVisibilityModifier",
    "RemoveEmptyClassBody",
    "RemoveRedundantQualifierName",
    "RemoveUnnecessaryParentheses",
    "UNCHECKED_CAST",
    "UnnecessaryOptInAnnotation",
)
public class GlobalSettingsDao_Impl(
    __db: RoomDatabase,
) : GlobalSettingsDao {
    /**
     * Every query and write in this class runs against this database. The constructor parameter
     * has the same name, so init has to assign it through this.
     */
    private val __db: RoomDatabase

    /**
     * Built once in init and reused by each saveSettings call, so the SQL text and the bind logic
     * are set up only once.
     */
    private val __insertAdapterOfGlobalSettings: EntityInsertAdapter<GlobalSettings>
    init {
        this.__db = __db
        this.__insertAdapterOfGlobalSettings = object : EntityInsertAdapter<GlobalSettings>() {
            // With OR REPLACE, saving an entity whose id already exists removes that row and
            // inserts the new one, so every column takes the entity's values. The order of the
            // eleven placeholders must match the bind indexes 1 to 11 below.
            protected override fun createQuery(): String = "INSERT OR REPLACE INTO `global_settings` (`id`,`isAppEnabled`,`language`,`disableWhenDisplayActive`,`minBatteryLevel`,`nightModeStart`,`nightModeEnd`,`isNightModeEnabled`,`isNotificationsEnabled`,`isTtsEnabled`,`lastSelectedTab`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

            // Bind indexes start at 1, not 0. Each Boolean is written as 1 or 0 through bindLong,
            // so isAppEnabled = true stores 1 in column 2.
            protected override fun bind(statement: SQLiteStatement, entity: GlobalSettings) {
                statement.bindLong(1, entity.id.toLong())
                val _tmp: Int = if (entity.isAppEnabled) 1 else 0
                statement.bindLong(2, _tmp.toLong())
                statement.bindText(3, entity.language)
                val _tmp_1: Int = if (entity.disableWhenDisplayActive) 1 else 0
                statement.bindLong(4, _tmp_1.toLong())
                statement.bindLong(5, entity.minBatteryLevel.toLong())
                statement.bindText(6, entity.nightModeStart)
                statement.bindText(7, entity.nightModeEnd)
                val _tmp_2: Int = if (entity.isNightModeEnabled) 1 else 0
                statement.bindLong(8, _tmp_2.toLong())
                val _tmp_3: Int = if (entity.isNotificationsEnabled) 1 else 0
                statement.bindLong(9, _tmp_3.toLong())
                val _tmp_4: Int = if (entity.isTtsEnabled) 1 else 0
                statement.bindLong(10, _tmp_4.toLong())
                statement.bindLong(11, entity.lastSelectedTab.toLong())
            }
        }
    }

    /**
     * The arguments false and true mark this as a write that runs inside a transaction.
     */
    public override suspend fun saveSettings(settings: GlobalSettings): Unit = performSuspending(__db, false, true) { _connection ->
        __insertAdapterOfGlobalSettings.insert(_connection, settings)
    }

    /**
     * Returns null when no row with id 1 exists, for example before the first saveSettings call.
     */
    public override suspend fun getSettings(): GlobalSettings? {
        val _sql: String = "SELECT * FROM global_settings WHERE id = 1"
        // The arguments true and false mark this as a read-only call that runs without a
        // transaction.
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // Each column is found by name, so the column order that SELECT * returns does not
                // matter. A column missing from the table makes this throw before any row is read.
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfIsAppEnabled: Int = getColumnIndexOrThrow(_stmt, "isAppEnabled")
                val _columnIndexOfLanguage: Int = getColumnIndexOrThrow(_stmt, "language")
                val _columnIndexOfDisableWhenDisplayActive: Int = getColumnIndexOrThrow(_stmt, "disableWhenDisplayActive")
                val _columnIndexOfMinBatteryLevel: Int = getColumnIndexOrThrow(_stmt, "minBatteryLevel")
                val _columnIndexOfNightModeStart: Int = getColumnIndexOrThrow(_stmt, "nightModeStart")
                val _columnIndexOfNightModeEnd: Int = getColumnIndexOrThrow(_stmt, "nightModeEnd")
                val _columnIndexOfIsNightModeEnabled: Int = getColumnIndexOrThrow(_stmt, "isNightModeEnabled")
                val _columnIndexOfIsNotificationsEnabled: Int = getColumnIndexOrThrow(_stmt, "isNotificationsEnabled")
                val _columnIndexOfIsTtsEnabled: Int = getColumnIndexOrThrow(_stmt, "isTtsEnabled")
                val _columnIndexOfLastSelectedTab: Int = getColumnIndexOrThrow(_stmt, "lastSelectedTab")
                val _result: GlobalSettings?
                if (_stmt.step()) {
                    val _tmpId: Int
                    // The stored value comes back as a Long and is cut to Int, so the column is
                    // expected to hold 32-bit values.
                    _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
                    val _tmpIsAppEnabled: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfIsAppEnabled).toInt()
                    // Any nonzero value counts as true: a stored 2 becomes true, and only 0
                    // becomes false.
                    _tmpIsAppEnabled = _tmp != 0
                    val _tmpLanguage: String
                    _tmpLanguage = _stmt.getText(_columnIndexOfLanguage)
                    val _tmpDisableWhenDisplayActive: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _stmt.getLong(_columnIndexOfDisableWhenDisplayActive).toInt()
                    _tmpDisableWhenDisplayActive = _tmp_1 != 0
                    val _tmpMinBatteryLevel: Int
                    _tmpMinBatteryLevel = _stmt.getLong(_columnIndexOfMinBatteryLevel).toInt()
                    val _tmpNightModeStart: String
                    _tmpNightModeStart = _stmt.getText(_columnIndexOfNightModeStart)
                    val _tmpNightModeEnd: String
                    _tmpNightModeEnd = _stmt.getText(_columnIndexOfNightModeEnd)
                    val _tmpIsNightModeEnabled: Boolean
                    val _tmp_2: Int
                    _tmp_2 = _stmt.getLong(_columnIndexOfIsNightModeEnabled).toInt()
                    _tmpIsNightModeEnabled = _tmp_2 != 0
                    val _tmpIsNotificationsEnabled: Boolean
                    val _tmp_3: Int
                    _tmp_3 = _stmt.getLong(_columnIndexOfIsNotificationsEnabled).toInt()
                    _tmpIsNotificationsEnabled = _tmp_3 != 0
                    val _tmpIsTtsEnabled: Boolean
                    val _tmp_4: Int
                    _tmp_4 = _stmt.getLong(_columnIndexOfIsTtsEnabled).toInt()
                    _tmpIsTtsEnabled = _tmp_4 != 0
                    val _tmpLastSelectedTab: Int
                    _tmpLastSelectedTab = _stmt.getLong(_columnIndexOfLastSelectedTab).toInt()
                    // The arguments are positional, so their order must follow the parameter order
                    // of the GlobalSettings constructor.
                    _result = GlobalSettings(_tmpId,_tmpIsAppEnabled,_tmpLanguage,_tmpDisableWhenDisplayActive,_tmpMinBatteryLevel,_tmpNightModeStart,_tmpNightModeEnd,_tmpIsNightModeEnabled,_tmpIsNotificationsEnabled,_tmpIsTtsEnabled,_tmpLastSelectedTab)
                } else {
                    _result = null
                }
                _result
            } finally {
                // The statement is closed even when a column lookup or a read throws.
                _stmt.close()
            }
        }
    }

    /**
     * Emits null while no row with id 1 has been saved.
     */
    public override fun getSettingsFlow(): Flow<GlobalSettings?> {
        val _sql: String = "SELECT * FROM global_settings WHERE id = 1"
        // The block runs again, and its result is emitted, each time global_settings is
        // invalidated. That includes changes made by saveSettings and updateLastSelectedTab
        // through this database.
        return createFlow(__db, false, arrayOf("global_settings")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // This mapping repeats the one in getSettings, so a column change has to be made
                // in both places.
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfIsAppEnabled: Int = getColumnIndexOrThrow(_stmt, "isAppEnabled")
                val _columnIndexOfLanguage: Int = getColumnIndexOrThrow(_stmt, "language")
                val _columnIndexOfDisableWhenDisplayActive: Int = getColumnIndexOrThrow(_stmt, "disableWhenDisplayActive")
                val _columnIndexOfMinBatteryLevel: Int = getColumnIndexOrThrow(_stmt, "minBatteryLevel")
                val _columnIndexOfNightModeStart: Int = getColumnIndexOrThrow(_stmt, "nightModeStart")
                val _columnIndexOfNightModeEnd: Int = getColumnIndexOrThrow(_stmt, "nightModeEnd")
                val _columnIndexOfIsNightModeEnabled: Int = getColumnIndexOrThrow(_stmt, "isNightModeEnabled")
                val _columnIndexOfIsNotificationsEnabled: Int = getColumnIndexOrThrow(_stmt, "isNotificationsEnabled")
                val _columnIndexOfIsTtsEnabled: Int = getColumnIndexOrThrow(_stmt, "isTtsEnabled")
                val _columnIndexOfLastSelectedTab: Int = getColumnIndexOrThrow(_stmt, "lastSelectedTab")
                val _result: GlobalSettings?
                if (_stmt.step()) {
                    val _tmpId: Int
                    _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
                    val _tmpIsAppEnabled: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfIsAppEnabled).toInt()
                    _tmpIsAppEnabled = _tmp != 0
                    val _tmpLanguage: String
                    _tmpLanguage = _stmt.getText(_columnIndexOfLanguage)
                    val _tmpDisableWhenDisplayActive: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _stmt.getLong(_columnIndexOfDisableWhenDisplayActive).toInt()
                    _tmpDisableWhenDisplayActive = _tmp_1 != 0
                    val _tmpMinBatteryLevel: Int
                    _tmpMinBatteryLevel = _stmt.getLong(_columnIndexOfMinBatteryLevel).toInt()
                    val _tmpNightModeStart: String
                    _tmpNightModeStart = _stmt.getText(_columnIndexOfNightModeStart)
                    val _tmpNightModeEnd: String
                    _tmpNightModeEnd = _stmt.getText(_columnIndexOfNightModeEnd)
                    val _tmpIsNightModeEnabled: Boolean
                    val _tmp_2: Int
                    _tmp_2 = _stmt.getLong(_columnIndexOfIsNightModeEnabled).toInt()
                    _tmpIsNightModeEnabled = _tmp_2 != 0
                    val _tmpIsNotificationsEnabled: Boolean
                    val _tmp_3: Int
                    _tmp_3 = _stmt.getLong(_columnIndexOfIsNotificationsEnabled).toInt()
                    _tmpIsNotificationsEnabled = _tmp_3 != 0
                    val _tmpIsTtsEnabled: Boolean
                    val _tmp_4: Int
                    _tmp_4 = _stmt.getLong(_columnIndexOfIsTtsEnabled).toInt()
                    _tmpIsTtsEnabled = _tmp_4 != 0
                    val _tmpLastSelectedTab: Int
                    _tmpLastSelectedTab = _stmt.getLong(_columnIndexOfLastSelectedTab).toInt()
                    _result = GlobalSettings(_tmpId,_tmpIsAppEnabled,_tmpLanguage,_tmpDisableWhenDisplayActive,_tmpMinBatteryLevel,_tmpNightModeStart,_tmpNightModeEnd,_tmpIsNightModeEnabled,_tmpIsNotificationsEnabled,_tmpIsTtsEnabled,_tmpLastSelectedTab)
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun updateLastSelectedTab(tabIndex: Int) {
        // Only lastSelectedTab of row 1 changes. When no such row exists, no row is updated and no
        // error is raised, so the tab is lost until saveSettings has created row 1.
        val _sql: String = "UPDATE global_settings SET lastSelectedTab = ? WHERE id = 1"
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // The single placeholder sits at index 1.
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, tabIndex.toLong())
                // One step runs the UPDATE. Its Boolean result is not checked, because an UPDATE
                // returns no rows.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    public companion object {
        /**
         * The list is empty because every column maps straight to Int, Boolean or String, so no
         * type converter is needed.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
