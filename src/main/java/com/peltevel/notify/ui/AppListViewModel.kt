/*
 * Builds the list of launchable apps for the screen. It first shows the per-device cached list
 * from the database, then queries the package manager for launcher activities, replaces the cache
 * with the result and redraws. Every redraw joins the cached apps with their stored notification
 * configs and icons, filters them by the search query and sorts them. loadApps writes allAppsCache
 * and updateUI reads it, while toggleApp saves a config and then redraws.
 */
package com.peltevel.notify.ui

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.peltevel.notify.R
import com.peltevel.notify.db.AppDatabase
import com.peltevel.notify.db.CachedApp
import com.peltevel.notify.db.NotificationConfig
import java.text.Collator
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class AppListViewModel(private val context: Context) : ViewModel() {
    private val db = AppDatabase.getDatabase(context)

    private val _apps = MutableStateFlow<List<AppInfo>>(emptyList())
    val apps: StateFlow<List<AppInfo>> = _apps.asStateFlow()

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    /**
     * This is the source list for every redraw. Filtering never changes it, and loadApps replaces
     * it as a whole.
     */
    private var allAppsCache: List<CachedApp> = emptyList()

    /**
     * A random UUID is stored on first read and then reused, so cached rows stay keyed to the same
     * id across runs.
     */
    private val deviceId: String by lazy {
        val prefs = context.getSharedPreferences("notify_prefs", Context.MODE_PRIVATE)
        prefs.getString("unique_device_id", null) ?: run {
            val newId = UUID.randomUUID().toString()
            prefs.edit().putString("unique_device_id", newId).apply()
            newId
        }
    }

    init {
        loadApps()
    }

    private fun loadApps() {
        viewModelScope.launch {
            // 1. Okamžité načtení z cache a zobrazení
            val cachedList = db.cachedAppDao().getAll(deviceId)
            allAppsCache = cachedList
            
            // When the cache is empty, the initial empty list stays until the fresh query
            // finishes.
            if (cachedList.isNotEmpty()) {
                updateUI()
            }

            // 2. Skutečná aktualizace
            val freshApps = withContext(Dispatchers.IO) {
                val pm = context.packageManager
                val intent = Intent(Intent.ACTION_MAIN, null).apply {
                    addCategory(Intent.CATEGORY_LAUNCHER)
                }
                // The query returns one entry per launcher activity, so a package with two
                // launcher activities yields two rows.
                pm.queryIntentActivities(intent, 0).map {
                    val pkg = it.activityInfo.packageName
                    val label = pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString()
                    CachedApp(pkg, label, deviceId)
                }
            }

            // 3. Uložení nových dat
            db.cachedAppDao().clearAll()
            db.cachedAppDao().insertAll(freshApps)
            allAppsCache = freshApps
            
            // Aktualizace UI
            updateUI()
        }
    }

    private suspend fun updateUI() {
        val pm = context.packageManager
        // PRIMARY strength ignores case differences when ordering names.
        val collator = Collator.getInstance(Locale("cs", "CZ")).apply {
            strength = Collator.PRIMARY
        }

        val mappedApps = allAppsCache.map {
            // Each redraw runs one config lookup per app. An app with no stored config counts as
            // disabled.
            val config = db.notificationConfigDao().getConfig(it.packageName)
            AppInfo(
                it.packageName,
                it.name,
                config?.isEnabled ?: false,
                try { pm.getApplicationIcon(it.packageName) } catch (e: Exception) { null }
            )
        }
        // An empty query matches every name.
        val filteredApps = mappedApps.filter { it.name.contains(_searchQuery.value, ignoreCase = true) }
        // Sorting descending on isEnabled puts enabled apps first, and ties are ordered by the
        // collator.
        val sortedApps = filteredApps.sortedWith(compareByDescending<AppInfo> { it.isEnabled }.thenComparator { a, b ->
            collator.compare(a.name, b.name)
        })
        _apps.value = sortedApps
    }

    fun onSearchQueryChange(query: String) {
        _searchQuery.value = query
        viewModelScope.launch { updateUI() }
    }

    fun toggleApp(app: AppInfo) {
        viewModelScope.launch {
            // The new state comes from the passed snapshot, not from the database.
            val newState = !app.isEnabled
            val config = NotificationConfig(
                packageName = app.packageName,
                soundResId = if (newState) R.raw.z01 else 0,
                isEnabled = newState
            )
            db.notificationConfigDao().saveConfig(config)
            updateUI()
        }
    }
}
