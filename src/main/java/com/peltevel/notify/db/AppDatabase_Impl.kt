/*
 * Supplies the concrete AppDatabase that Room opens. Its open delegate creates or drops the three
 * tables and, on each open, checks the real schema against the expected columns, key positions,
 * foreign keys and indices. Once the database opens, tracking starts on the three tables so
 * observers learn of writes. The DAOs are built lazily, one of each kind, and shared by all
 * callers. Table names, column lists and the version must agree across createAllTables,
 * onValidateSchema, the tracker and clearAllTables, or validation fails.
 */
package com.peltevel.notify.db

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class AppDatabase_Impl : AppDatabase() {
  /**
   * The default lazy initializer is synchronized, so each DAO is built once, on first access, and
   * reused afterwards.
   */
  private val _notificationConfigDao: Lazy<NotificationConfigDao> = lazy {
    NotificationConfigDao_Impl(this)
  }

  private val _globalSettingsDao: Lazy<GlobalSettingsDao> = lazy {
    GlobalSettingsDao_Impl(this)
  }

  private val _cachedAppDao: Lazy<CachedAppDao> = lazy {
    CachedAppDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Version 8 must equal the version in the @Database annotation on AppDatabase; the first hash
    // is the one stored in room_master_table and compared on open.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(8,
        "1cb14fb25993e079b11693da53f06916", "7f83c0b7f1c3b1b8d7773a4728edb925") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // Booleans are stored as INTEGER and strings as TEXT NOT NULL; column names and types here
        // must match the expected columns in onValidateSchema.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `notification_configs` (`packageName` TEXT NOT NULL, `soundResId` INTEGER NOT NULL, `useVibration` INTEGER NOT NULL, `vibrationPattern` TEXT NOT NULL, `useTts` INTEGER NOT NULL, `ttsReadAppName` INTEGER NOT NULL, `isEnabled` INTEGER NOT NULL, `repeatType` INTEGER NOT NULL, `repeatSchema` TEXT NOT NULL, PRIMARY KEY(`packageName`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `global_settings` (`id` INTEGER NOT NULL, `isAppEnabled` INTEGER NOT NULL, `language` TEXT NOT NULL, `disableWhenDisplayActive` INTEGER NOT NULL, `minBatteryLevel` INTEGER NOT NULL, `nightModeStart` TEXT NOT NULL, `nightModeEnd` TEXT NOT NULL, `isNightModeEnabled` INTEGER NOT NULL, `isNotificationsEnabled` INTEGER NOT NULL, `isTtsEnabled` INTEGER NOT NULL, `lastSelectedTab` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `cached_apps` (`packageName` TEXT NOT NULL, `name` TEXT NOT NULL, `deviceId` TEXT NOT NULL, PRIMARY KEY(`packageName`))")
        // Room keeps one row, id 42, holding the identity hash; it must equal the delegate's first
        // hash, or the stored schema counts as changed.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1cb14fb25993e079b11693da53f06916')")
      }

      // Drops only the three entity tables, not room_master_table; destructive fallback runs this,
      // then createAllTables, which rewrites the hash row with INSERT OR REPLACE.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `notification_configs`")
        connection.execSQL("DROP TABLE IF EXISTS `global_settings`")
        connection.execSQL("DROP TABLE IF EXISTS `cached_apps`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Starts change tracking on this connection so the tracker built in
      // createInvalidationTracker can report writes.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // Removes full-text sync triggers before a migration; no full-text tables are declared here.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Builds the expected TableInfo for each table in turn and compares it with what read()
      // finds on disk; the first mismatch returns an invalid result naming the entity, with both
      // descriptions.
      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        val _columnsNotificationConfigs: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        // Column arguments are name, affinity, not-null, primary key position and default value;
        // position 1 marks the sole key column and 0 means not part of the key.
        _columnsNotificationConfigs.put("packageName", TableInfo.Column("packageName", "TEXT", true,
            1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationConfigs.put("soundResId", TableInfo.Column("soundResId", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationConfigs.put("useVibration", TableInfo.Column("useVibration", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationConfigs.put("vibrationPattern", TableInfo.Column("vibrationPattern",
            "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationConfigs.put("useTts", TableInfo.Column("useTts", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationConfigs.put("ttsReadAppName", TableInfo.Column("ttsReadAppName",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationConfigs.put("isEnabled", TableInfo.Column("isEnabled", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationConfigs.put("repeatType", TableInfo.Column("repeatType", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationConfigs.put("repeatSchema", TableInfo.Column("repeatSchema", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // Empty sets mean the schema declares no foreign keys or indices; if the file has any on
        // this table, the equality check below fails.
        val _foreignKeysNotificationConfigs: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesNotificationConfigs: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoNotificationConfigs: TableInfo = TableInfo("notification_configs",
            _columnsNotificationConfigs, _foreignKeysNotificationConfigs, _indicesNotificationConfigs)
        val _existingNotificationConfigs: TableInfo = read(connection, "notification_configs")
        // Example: a file whose notification_configs lacks repeatSchema reads back eight columns
        // against nine expected, so validation stops here and the other tables go unchecked.
        if (!_infoNotificationConfigs.equals(_existingNotificationConfigs)) {
          // trimMargin strips everything up to each leading pipe, leaving the entity name, then
          // the expected and found descriptions on separate lines.
          return ValidationResult(false, """
              |notification_configs(com.peltevel.notify.db.NotificationConfig).
              | Expected:
              |${_infoNotificationConfigs}
              | Found:
              |${_existingNotificationConfigs}
              """.trimMargin())
        }
        // Same check for global_settings, whose integer id column is the only key column.
        val _columnsGlobalSettings: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsGlobalSettings.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGlobalSettings.put("isAppEnabled", TableInfo.Column("isAppEnabled", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGlobalSettings.put("language", TableInfo.Column("language", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGlobalSettings.put("disableWhenDisplayActive",
            TableInfo.Column("disableWhenDisplayActive", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGlobalSettings.put("minBatteryLevel", TableInfo.Column("minBatteryLevel", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGlobalSettings.put("nightModeStart", TableInfo.Column("nightModeStart", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGlobalSettings.put("nightModeEnd", TableInfo.Column("nightModeEnd", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGlobalSettings.put("isNightModeEnabled", TableInfo.Column("isNightModeEnabled",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGlobalSettings.put("isNotificationsEnabled",
            TableInfo.Column("isNotificationsEnabled", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGlobalSettings.put("isTtsEnabled", TableInfo.Column("isTtsEnabled", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGlobalSettings.put("lastSelectedTab", TableInfo.Column("lastSelectedTab", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysGlobalSettings: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesGlobalSettings: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoGlobalSettings: TableInfo = TableInfo("global_settings", _columnsGlobalSettings,
            _foreignKeysGlobalSettings, _indicesGlobalSettings)
        val _existingGlobalSettings: TableInfo = read(connection, "global_settings")
        if (!_infoGlobalSettings.equals(_existingGlobalSettings)) {
          return ValidationResult(false, """
              |global_settings(com.peltevel.notify.db.GlobalSettings).
              | Expected:
              |${_infoGlobalSettings}
              | Found:
              |${_existingGlobalSettings}
              """.trimMargin())
        }
        // Same check for cached_apps, keyed by packageName, with name and deviceId as required
        // text.
        val _columnsCachedApps: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsCachedApps.put("packageName", TableInfo.Column("packageName", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedApps.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedApps.put("deviceId", TableInfo.Column("deviceId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCachedApps: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCachedApps: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCachedApps: TableInfo = TableInfo("cached_apps", _columnsCachedApps,
            _foreignKeysCachedApps, _indicesCachedApps)
        val _existingCachedApps: TableInfo = read(connection, "cached_apps")
        if (!_infoCachedApps.equals(_existingCachedApps)) {
          return ValidationResult(false, """
              |cached_apps(com.peltevel.notify.db.CachedApp).
              | Expected:
              |${_infoCachedApps}
              | Found:
              |${_existingCachedApps}
              """.trimMargin())
        }
        // Reached only after all three tables match, so the open can go on.
        return ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * Observes the three entity tables directly; the empty maps mean there are no shadow tables or
   * views to map to base tables.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "notification_configs",
        "global_settings", "cached_apps")
  }

  public override fun clearAllTables() {
    // Deletes all rows from the three tables while keeping the tables themselves.
    super.performClear(false, "notification_configs", "global_settings", "cached_apps")
  }

  /**
   * Maps each DAO interface to the converter classes its implementation reports it needs.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(NotificationConfigDao::class,
        NotificationConfigDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(GlobalSettingsDao::class, GlobalSettingsDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CachedAppDao::class, CachedAppDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * No auto migration specs are declared, so the returned set is empty.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      /**
       * Returns an empty list, so a version change relies on the destructive fallback set in
       * AppDatabase.
       */
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Each getter returns the shared lazy instance, building it on the first call.
   */
  public override fun notificationConfigDao(): NotificationConfigDao = _notificationConfigDao.value

  public override fun globalSettingsDao(): GlobalSettingsDao = _globalSettingsDao.value

  public override fun cachedAppDao(): CachedAppDao = _cachedAppDao.value
}
