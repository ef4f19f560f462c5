/*
 * Renders the settings screen: four e-mail notification switches fed by SettingsViewModel, a
 * button to the contracts list and a logout button. The screen reads the view model's state flow
 * and shows the loading view, the error view or the switch card. Each switch sends back a full
 * copy of the current prefs with one field changed. Logout only sets a flag in state, and the
 * screen reacts to that flag by calling onLoggedOut, so navigation stays with the caller.
 */
package dev.raltazo.app.ui.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import dev.raltazo.app.data.AppContainer
import dev.raltazo.app.ui.components.ErrorView
import dev.raltazo.app.ui.components.GradientButton
import dev.raltazo.app.ui.components.InlineBanner
import dev.raltazo.app.ui.components.LoadingView
import dev.raltazo.app.ui.components.LvwsCard
import dev.raltazo.app.ui.components.SecondaryButton
import dev.raltazo.app.ui.theme.LvCyan
import dev.raltazo.app.ui.theme.LvTextWhite

/** Ajustes: avisos por correo, contratos y cierre de sesión. */
@Composable
fun SettingsScreen(onOpenContracts: () -> Unit, onLoggedOut: () -> Unit) {
    val context = LocalContext.current
    // The initializer only runs when no SettingsViewModel exists yet for the current
    // ViewModelStoreOwner, so recomposition reuses the same instance and its loaded prefs.
    val vm: SettingsViewModel = viewModel(
        factory = viewModelFactory { initializer { SettingsViewModel(AppContainer.repository(context)) } }
    )
    val state by vm.state.collectAsStateWithLifecycle()

    // Keyed on the flag, so the effect restarts only when the flag changes; the check inside stops
    // the first run, where loggedOut is false, from leaving the screen.
    LaunchedEffect(state.loggedOut) { if (state.loggedOut) onLoggedOut() }

    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(20.dp)
    ) {
        Text("Ajustes", color = LvTextWhite, style = MaterialTheme.typography.headlineMedium)
        Spacer(Modifier.height(16.dp))
        Text("Avisos por correo", color = LvCyan, style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(8.dp))
        // The branches are tried in order. load clears error in the same copy that sets loading,
        // so a retry from ErrorView goes straight back to the loading view.
        when {
            state.loading -> LoadingView()
            state.error != null -> ErrorView(state.error ?: "", onRetry = vm::load)
            else -> {
                val prefs = state.prefs
                LvwsCard {
                    // While a save runs, every switch is disabled, so the UI starts at most one
                    // update at a time. Each lambda replaces only its own field in prefs and keeps
                    // the other three as last shown.
                    PrefSwitch("Actualizaciones del proyecto", prefs.email_project_updates, !state.saving) {
                        vm.update(prefs.copy(email_project_updates = it))
                    }
                    PrefSwitch("Inicio de trabajos", prefs.email_work_started, !state.saving) {
                        vm.update(prefs.copy(email_work_started = it))
                    }
                    PrefSwitch("Nuevos seguimientos", prefs.email_tracking_added, !state.saving) {
                        vm.update(prefs.copy(email_tracking_added = it))
                    }
                    PrefSwitch("Cambios de estado", prefs.email_status_changes, !state.saving) {
                        vm.update(prefs.copy(email_status_changes = it))
                    }
                }
                // update clears both messages before each save, so only the outcome of the latest
                // save can show here.
                state.message?.let { InlineBanner(it, success = true) }
                state.saveError?.let { InlineBanner(it, success = false) }
            }
        }
        Spacer(Modifier.height(24.dp))
        // These buttons sit outside the when, so contracts and logout stay reachable while loading
        // and after a load error.
        SecondaryButton(text = "Mis contratos", onClick = onOpenContracts)
        Spacer(Modifier.height(12.dp))
        GradientButton(text = "Cerrar sesión", onClick = vm::logout)
    }
}

@Composable
private fun PrefSwitch(label: String, checked: Boolean, enabled: Boolean, onChange: (Boolean) -> Unit) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the label all the width the switch leaves free, so a long label wraps
        // instead of pushing the switch out of the row.
        Text(label, color = LvTextWhite, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
        Switch(
            checked = checked,
            onCheckedChange = onChange,
            enabled = enabled,
            colors = SwitchDefaults.colors(checkedTrackColor = LvCyan)
        )
    }
}
