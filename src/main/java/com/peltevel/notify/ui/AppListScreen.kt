/*
 * Shows the apps with a search field and an on/off switch per row. A tap on a row replaces the
 * whole list with that app's detail screen. The list and the query come from AppListViewModel's
 * state flows, collected so that each change recomposes the screen. Typing and switching are sent
 * back to the view model, while which app is open lives only in this composable's remembered
 * state.
 */
package com.peltevel.notify.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.peltevel.notify.R

@Composable
fun AppListScreen(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // remember keeps one view model across recompositions, but it is built directly rather than
    // from a ViewModelStore, so a new one is made when this composable leaves the composition.
    val viewModel: AppListViewModel = remember { AppListViewModel(context) }
    val apps by viewModel.apps.collectAsState()
    val searchQuery by viewModel.searchQuery.collectAsState()
    // The package whose detail screen is open; null shows the list.
    var openPackage by remember { mutableStateOf<String?>(null) }

    // Copied to a local val because a delegated var cannot be smart cast to non-null.
    val selected = openPackage
    if (selected != null) {
        AppDetailScreen(selected, onBack = { openPackage = null })
        // Returning early draws only the detail screen; onBack sets openPackage back to null,
        // which recomposes into the list.
        return
    }

    Column(modifier = modifier.fillMaxSize().padding(16.dp)) {
        OutlinedTextField(
            value = searchQuery,
            onValueChange = viewModel::onSearchQueryChange,
            placeholder = { Text(stringResource(R.string.search_hint)) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        LazyColumn {
            // Keying rows by package name keeps each row's state with its app when the search
            // filters or reorders the list.
            items(apps, key = { it.packageName }) { app ->
                ListItem(
                    headlineContent = { Text(app.name) },
                    leadingContent = { AsyncImage(model = app.icon, contentDescription = null, modifier = Modifier.size(40.dp)) },
                    trailingContent = { Switch(checked = app.isEnabled, onCheckedChange = { viewModel.toggleApp(app) }) },
                    modifier = Modifier.clickable { openPackage = app.packageName }
                )
            }
        }
    }
}
