/*
 * Shows the maintenance subscription of one project and routes every user action to a
 * MaintenanceViewModel built from the project id and the repository from AppContainer. The view
 * model's state flows down through collectAsStateWithLifecycle into two stateless composables that
 * take the state and callbacks. Adding a card is a round trip. The view model sets
 * pendingSetupClientSecret and stripePublishableKey, a LaunchedEffect initializes Stripe and
 * presents a PaymentSheet for the SetupIntent, and the sheet's result goes back to the view
 * model's onCardSetup callbacks. Detaching a card is held in local state until the user confirms
 * it in a dialog.
 */
package dev.raltazo.app.ui.screens.maintenance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.stripe.android.PaymentConfiguration
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.PaymentSheetResult
import com.stripe.android.paymentsheet.PaymentSheetResultCallback
import com.stripe.android.paymentsheet.rememberPaymentSheet
import dev.raltazo.app.data.AppContainer
import dev.raltazo.app.data.api.models.MaintenancePaymentMethod
import dev.raltazo.app.ui.components.GradientButton
import dev.raltazo.app.ui.components.LvwsCard
import dev.raltazo.app.ui.components.LvwsTopBar
import dev.raltazo.app.ui.components.SecondaryButton
import dev.raltazo.app.ui.components.StatusBadge
import dev.raltazo.app.ui.components.EmptyState
import dev.raltazo.app.ui.components.ErrorView
import dev.raltazo.app.ui.components.InlineBanner
import dev.raltazo.app.ui.components.LoadingView
import dev.raltazo.app.ui.components.maintenanceStatusTone
import dev.raltazo.app.ui.theme.LvCyan
import dev.raltazo.app.ui.theme.LvTextMuted
import dev.raltazo.app.ui.theme.LvTextWhite
import dev.raltazo.app.util.Formatters

/** Pantalla "Mantenimiento web". PaymentSheet inicializado en la propia pantalla. */
@Composable
fun MaintenanceScreen(projectId: Int, onBack: () -> Unit) {
    val context = LocalContext.current
    // viewModel returns the instance already stored for this owner, so the factory and the
    // projectId it captures are used only the first time.
    val vm: MaintenanceViewModel = viewModel(
        factory = viewModelFactory {
            initializer { MaintenanceViewModel(AppContainer.repository(context), projectId) }
        },
    )
    // Collects only while the lifecycle is at least STARTED, so no state updates are drawn while
    // the screen is in the background.
    val state by vm.state.collectAsStateWithLifecycle()
    // Holds the id of the card waiting for detach confirmation. A non-null value shows the dialog,
    // and null hides it.
    var pmToDetach by remember { mutableStateOf<String?>(null) }

    // ── PaymentSheet (card setup) ──
    val sheetCallback = remember(vm) {
        // Rebuilt only when vm changes, so the sheet keeps one stable callback. Completed,
        // Canceled and Failed each map to one view model call, and a failure with no message falls
        // back to a fixed text.
        PaymentSheetResultCallback { result ->
            when (result) {
                is PaymentSheetResult.Completed -> vm.onCardSetupCompleted()
                is PaymentSheetResult.Canceled -> vm.onCardSetupCancelled()
                is PaymentSheetResult.Failed -> vm.onCardSetupFailed(
                    result.error.message ?: "No se pudo guardar la tarjeta",
                )
            }
        }
    }
    // Created during composition so the sheet's result is delivered to sheetCallback.
    val paymentSheet = rememberPaymentSheet(sheetCallback)
    // Tras recibir el clientSecret del SetupIntent: PaymentConfiguration.init + presentWithSetupIntent.
    LaunchedEffect(state.pendingSetupClientSecret, state.stripePublishableKey) {
        val secret = state.pendingSetupClientSecret
        val publishableKey = state.stripePublishableKey
        if (secret != null && publishableKey != null) {
            // Runs before presenting because PaymentSheet reads the publishable key from
            // PaymentConfiguration.
            PaymentConfiguration.init(context, publishableKey)
            paymentSheet.presentWithSetupIntent(
                secret,
                PaymentSheet.Configuration("RaltaZo"),
            )
        }
    }

    // Confirmación de detach.
    if (pmToDetach != null) {
        // The confirm button's !! relies on the dialog being composed only while pmToDetach is
        // non-null. Every button and a dismiss set it back to null, which closes the dialog.
        AlertDialog(
            onDismissRequest = { pmToDetach = null },
            title = { Text("Desvincular tarjeta") },
            text = { Text("¿Quieres desvincular esta tarjeta del mantenimiento?") },
            confirmButton = {
                TextButton(onClick = {
                    vm.detachPm(pmToDetach!!)
                    pmToDetach = null
                }) { Text("Desvincular") }
            },
            dismissButton = {
                TextButton(onClick = { pmToDetach = null }) {
                    Text("Cancelar")
                }
            },
        )
    }

    // The Scaffold's inner padding goes to the Column so content starts below the top bar.
    Scaffold(topBar = { LvwsTopBar("Mantenimiento web", onBack = onBack) }) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // The order of branches sets priority. While loading is true the spinner shows even if
            // error is set, and the content appears only when there is no error and project is
            // non-null.
            when {
                state.loading -> LoadingView()
                // The elvis turns the nullable error into a String, and retry reloads through
                // loadStatus.
                state.error != null -> ErrorView(state.error ?: "", onRetry = vm::loadStatus)
                state.project == null -> EmptyState("No se ha encontrado el mantenimiento")
                else -> MaintenanceContent(
                    state = state,
                    onSelectPm = vm::selectPm,
                    onUseSelected = vm::useSelectedPm,
                    onDetach = { pmToDetach = it },
                    onAddCard = vm::startAddCard,
                    onActivate = vm::activate,
                    onPause = vm::pause,
                    onResume = vm::resume,
                )
            }
        }
    }
}

@Composable
private fun MaintenanceContent(
    state: MaintenanceUiState,
    onSelectPm: (String) -> Unit,
    onUseSelected: () -> Unit,
    onDetach: (String) -> Unit,
    onAddCard: () -> Unit,
    onActivate: () -> Unit,
    onPause: () -> Unit,
    onResume: () -> Unit,
) {
    // Guard only: the caller shows EmptyState before this point when project is null.
    val project = state.project ?: return
    // A null interval becomes "none". Only "yearly" picks the yearly price, so "monthly", "none"
    // or any other value shows the monthly price.
    val interval = project.maintenance_billing_interval ?: "none"
    val amount = when (interval) {
        "yearly" -> project.maintenance_price_yearly
        else -> project.maintenance_price_monthly
    }

    // The whole body scrolls, so the buttons at the bottom stay reachable on short screens.
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
    ) {
        // Shown only when the view model reports Stripe's test mode.
        if (state.stripeSandbox) {
            InlineBanner("Modo de prueba (Stripe test): los cobros no son reales.", success = false)
        }
        Text(project.name.orEmpty(), color = LvTextWhite, style = MaterialTheme.typography.titleLarge)
        Spacer(Modifier.height(16.dp))

        // Tu plan
        LvwsCard {
            Column(Modifier.padding(16.dp)) {
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text("Tu plan", color = LvCyan, style = MaterialTheme.typography.titleMedium)
                    // Label and tone both come from maintenance_status, so the badge text and its
                    // style always describe the same status.
                    StatusBadge(
                        Formatters.maintenanceStatusLabel(project.maintenance_status),
                        maintenanceStatusTone(project.maintenance_status),
                    )
                }
                Spacer(Modifier.height(10.dp))
                Text("Periodo: " + Formatters.billingIntervalLabel(interval), color = LvTextWhite, style = MaterialTheme.typography.bodyMedium)
                Text("Importe: " + Formatters.eur(amount) + " por periodo", color = LvTextWhite, style = MaterialTheme.typography.bodyMedium)
                Text("Próximo cobro: " + Formatters.dateTime(project.maintenance_next_charge_at), color = LvTextMuted, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.padding(top = 6.dp))
            }
        }

        // The message and the action error are independent, so both banners can be shown at once.
        if (state.message != null) InlineBanner(state.message, success = true)
        if (state.actionError != null) InlineBanner(state.actionError, success = false)
        Spacer(Modifier.height(20.dp))

        // Tarjetas guardadas
        Text("Tarjetas guardadas", color = LvTextWhite, style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(10.dp))
        // With no saved cards an empty card is drawn, and the "use selected" button is left out
        // entirely.
        if (state.paymentMethods.isEmpty()) {
            LvwsCard {}
        } else {
            LvwsCard {
                Column {
                    state.paymentMethods.forEach { pm ->
                        val selected = state.selectedPmId == pm.id
                        PaymentMethodRow(
                            method = pm,
                            selected = selected,
                            onSelect = { onSelectPm(pm.id) },
                            onDetach = { onDetach(pm.id) },
                        )
                    }
                }
            }
            Spacer(Modifier.height(10.dp))
            // Needs a selected card and no save in progress, so a second save cannot start on top
            // of the first.
            SecondaryButton(
                text = "Usar seleccionada para mantenimiento",
                enabled = !state.isSaving && state.selectedPmId != null,
                onClick = onUseSelected,
            )
        }
        Spacer(Modifier.height(12.dp))
        // Gated by isStartingCardSetup, not isSaving, so a card can be added while another action is
        // running.
        SecondaryButton(
            text = "Añadir tarjeta",
            enabled = !state.isStartingCardSetup,
            onClick = onAddCard,
        )

        Spacer(Modifier.height(24.dp))

        // Suscripción
        Text("Suscripción al mantenimiento", color = LvTextWhite, style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(4.dp))
        Text(
            "Al activar se cobra el primer periodo con la tarjeta seleccionada; los siguientes cobros se programan automáticamente.",
            color = LvTextMuted,
            style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(Modifier.height(12.dp))
        // The button's loading look follows isSaving.
        GradientButton(
            text = "Activar mantenimiento",
            loading = state.isSaving,
            onClick = onActivate,
        )
        Spacer(Modifier.height(10.dp))
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Pause and Resume share the isSaving gate with the other save actions. Weight 1f
            // splits the row evenly between the two buttons.
            SecondaryButton(
                text = "Pausar",
                modifier = Modifier.weight(1f),
                enabled = !state.isSaving,
                onClick = onPause,
            )
            SecondaryButton(
                text = "Reanudar",
                modifier = Modifier.weight(1f),
                enabled = !state.isSaving,
                onClick = onResume,
            )
        }
        Spacer(Modifier.height(32.dp))
    }
}

@Composable
private fun PaymentMethodRow(
    method: MaintenancePaymentMethod,
    selected: Boolean,
    onSelect: () -> Unit,
    onDetach: () -> Unit,
) {
    // Both the whole row and the RadioButton call onSelect, so tapping anywhere on a card selects
    // it.
    Row(
        Modifier
            .fillMaxWidth()
            .selectable(selected = selected, onClick = onSelect)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            RadioButton(
                selected = selected,
                onClick = onSelect,
                colors = RadioButtonDefaults.colors(selectedColor = LvCyan),
            )
            Icon(
                imageVector = Icons.Filled.CreditCard,
                contentDescription = null,
                tint = LvTextMuted,
                modifier = Modifier.padding(end = 8.dp),
            )
            // A null brand becomes "CARD", so a Visa ending 4242 that expires in 12/2030 reads
            // "VISA •••• 4242 — 12/2030". The expiry fields are interpolated as they are, with no
            // padding added here.
            Text(
                "${(method.brand ?: "card").uppercase()} •••• ${method.last4} — ${method.exp_month}/${method.exp_year}",
                color = LvTextWhite,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // This only reports the card's id upward. The caller stores it in pmToDetach, so the
        // detach waits for the dialog's confirmation.
        IconButton(onClick = onDetach) {
            Icon(Icons.Filled.CreditCard, contentDescription = null)
        }
    }
}
