/*
 * Holds the global settings as UI state and mirrors them to the database. Stored settings are
 * collected from creation on and replace the value in memory. Updates change memory at once and
 * are saved in the background.
 */
package com.peltevel.notify.ui

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.peltevel.notify.db.AppDatabase
import com.peltevel.notify.db.GlobalSettings
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class SettingsViewModel(context: Context) : ViewModel() {
    private val db = AppDatabase.getDatabase(context)

    private val _settings = MutableStateFlow(GlobalSettings())
    val settings: StateFlow<GlobalSettings> = _settings.asStateFlow()

    init {
        loadSettings()
    }

    private fun loadSettings() {
        viewModelScope.launch {
            // Null emissions leave the current value, so the GlobalSettings() defaults stay until
            // a non-null value arrives.
            db.globalSettingsDao().getSettingsFlow().collect { saved ->
                saved?.let { _settings.value = it }
            }
        }
    }

    fun updateSettings(block: (GlobalSettings) -> GlobalSettings) {
        // The block gets the latest value in memory, not the stored one.
        val newSettings = block(_settings.value)
        _settings.value = newSettings
        viewModelScope.launch {
            db.globalSettingsDao().saveSettings(newSettings)
        }
    }
}
