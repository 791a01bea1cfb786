package com.peltevel.notify.db

/**
 * Thin pass-through to the DAO; each call suspends and runs on the database's own connection.
 */
class NotificationRepository(private val dao: NotificationConfigDao) {

    // Získá konfiguraci pro konkrétní balíček
    suspend fun getConfig(packageName: String): NotificationConfig? {
        return dao.getConfig(packageName)
    }

    // Uloží nebo aktualizuje konfiguraci (pokud existuje, přepíše ji díky @Insert(onConflict = REPLACE))
    suspend fun saveConfig(config: NotificationConfig) {
        dao.saveConfig(config)
    }

    // Vrátí všechny uložené konfigurace
    suspend fun getAllConfigs(): List<NotificationConfig> {
        return dao.getAllConfigs()
    }
}
