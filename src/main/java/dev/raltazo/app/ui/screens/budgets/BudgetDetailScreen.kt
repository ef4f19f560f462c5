/*
 * Shows one budget fetched by its token, lets the user accept or reject it, apply a promo code,
 * pay its deposit through the Stripe PaymentSheet, and open or share its PDF. BudgetDetailScreen
 * creates the view model, collects its state and reacts to state changes through two effects. One
 * effect presents the payment sheet once a client secret and publishable key appear. The other
 * hands downloaded PDF bytes to PdfUtil and then clears them. The sheet's result is reported back
 * to the view model, and BudgetDetailContent renders the loaded budget and forwards every user
 * action as a callback.
 */
package dev.raltazo.app.ui.screens.budgets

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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import com.stripe.android.PaymentConfiguration
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.PaymentSheetResult
import com.stripe.android.paymentsheet.rememberPaymentSheet
import dev.raltazo.app.data.AppContainer
import dev.raltazo.app.data.api.models.BudgetItem
import dev.raltazo.app.ui.components.EmptyState
import dev.raltazo.app.ui.components.ErrorView
import dev.raltazo.app.ui.components.GradientButton
import dev.raltazo.app.ui.components.InlineBanner
import dev.raltazo.app.ui.components.LoadingView
import dev.raltazo.app.ui.components.LvwsCard
import dev.raltazo.app.ui.components.LvwsTextField
import dev.raltazo.app.ui.components.LvwsTopBar
import dev.raltazo.app.ui.components.SecondaryButton
import dev.raltazo.app.ui.components.StatusBadge
import dev.raltazo.app.ui.components.budgetStatusTone
import dev.raltazo.app.ui.theme.LvCyan
import dev.raltazo.app.ui.theme.LvTextMuted
import dev.raltazo.app.ui.theme.LvTextWhite
import dev.raltazo.app.util.Formatters
import dev.raltazo.app.util.PdfUtil

@Composable
fun BudgetDetailScreen(token: String, onBack: () -> Unit) {
    val context = LocalContext.current
    // viewModel() keeps the instance in the current ViewModelStoreOwner, so the factory runs only
    // when no instance exists yet. Recompositions and configuration changes reuse the same view
    // model with the token it was built with.
    val vm: BudgetDetailViewModel = viewModel(
        factory = viewModelFactory { initializer { BudgetDetailViewModel(AppContainer.repository(context), token) } }
    )
    // Collection pauses while the lifecycle is below STARTED, so state emitted in the background
    // is only seen on return.
    val state by vm.state.collectAsStateWithLifecycle()

    // Maps each PaymentSheet outcome onto a view model call. When a failure carries no message, a
    // fixed Spanish text is passed instead, so onPaymentFailed always receives a non-null string.
    val paymentSheet = rememberPaymentSheet { result ->
        when (result) {
            is PaymentSheetResult.Completed -> vm.confirmDepositPayment()
            is PaymentSheetResult.Canceled -> vm.onPaymentCancelled()
            is PaymentSheetResult.Failed -> vm.onPaymentFailed(result.error.message ?: "El pago no se pudo completar")
        }
    }

    // Presents the payment sheet once both the client secret and the publishable key are available.
    LaunchedEffect(state.clientSecret, state.publishableKey) {
        // Copying into locals lets the null checks smart-cast, which the delegated state property
        // does not allow. The effect reruns only when either key changes, so an unchanged secret
        // left in state does not present the sheet again.
        val clientSecret = state.clientSecret
        val publishableKey = state.publishableKey
        if (clientSecret != null && publishableKey != null) {
            // The publishable key must be registered with PaymentConfiguration before
            // presentWithPaymentIntent, so this call has to come first.
            PaymentConfiguration.init(context, publishableKey)
            paymentSheet.presentWithPaymentIntent(clientSecret, PaymentSheet.Configuration("Demo Merchant"))
        }
    }

    // Clearing the bytes after handling resets the keys. The next download, even with the same
    // action, then counts as a change and runs this effect again.
    LaunchedEffect(state.pdfBytes, state.pdfAction) {
        val pdfBytes = state.pdfBytes
        val action = state.pdfAction
        if (pdfBytes != null && action != null) {
            // Uses the budget number when loaded, else the token, e.g. number "P-001" gives
            // "Presupuesto_P-001.pdf".
            val fileName = "Presupuesto_${state.budget?.budget_number ?: token}.pdf"
            when (action) {
                PdfAction.OPEN -> PdfUtil.openPdf(context, fileName, pdfBytes)
                PdfAction.SHARE -> PdfUtil.sharePdf(context, fileName, pdfBytes)
            }
            vm.clearPdfBytes()
        }
    }

    Scaffold(
        topBar = {
            LvwsTopBar(
                title = state.budget?.budget_number ?: "Presupuesto",
                onBack = onBack,
                actions = {
                    TextButton(onClick = { vm.downloadPdf(PdfAction.OPEN) }) {
                        Text("PDF", color = LvCyan)
                    }
                    IconButton(onClick = { vm.downloadPdf(PdfAction.SHARE) }) {
                        Icon(Icons.Default.Share, contentDescription = "Compartir", tint = LvCyan)
                    }
                }
            )
        }
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            // Order matters: loading wins over error, and error wins over a missing budget, so the
            // content branch only runs with a loaded budget and no error. The "" fallback on the
            // next line is needed because state.error cannot be smart-cast.
            when {
                state.loading -> LoadingView()
                state.error != null -> ErrorView(state.error ?: "", onRetry = vm::load)
                state.budget == null -> EmptyState("No se ha encontrado el presupuesto")
                else -> {
                    BudgetDetailContent(
                        state = state,
                        onAccept = vm::accept,
                        onReject = vm::reject,
                        onPromoCodeChange = vm::onPromoCodeChange,
                        onCheckPromo = vm::checkPromoCode,
                        onPayDeposit = vm::startDepositPayment
                    )
                }
            }
        }
    }
}

@Composable
private fun BudgetDetailContent(
    state: BudgetDetailUiState,
    onAccept: () -> Unit,
    onReject: () -> Unit,
    onPromoCodeChange: (String) -> Unit,
    onCheckPromo: () -> Unit,
    onPayDeposit: () -> Unit
) {
    // The caller already checks for null, but this local val gives the rest of the body a non-null
    // budget; if it is null, nothing is drawn.
    val budget = state.budget ?: return
    // Accept and reject are offered only for these two raw statuses; every other status hides
    // them.
    val canRespond = budget.status == "draft" || budget.status == "sent"
    // A null deposit counts as 0, which hides both the deposit total row and the payment card.
    val hasDeposit = (budget.deposit_amount ?: 0.0) > 0

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(20.dp)
    ) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Text(budget.title ?: "", style = MaterialTheme.typography.titleLarge, color = LvTextWhite, modifier = Modifier.weight(1f))
            // A server-supplied label is preferred; otherwise the label is derived from the raw
            // status, while the badge colour always comes from the raw status.
            StatusBadge(budget.status_label ?: Formatters.budgetStatusLabel(budget.status), budgetStatusTone(budget.status))
        }
        if (!budget.description.isNullOrBlank()) {
            Text(budget.description, style = MaterialTheme.typography.bodyMedium, color = LvTextMuted, modifier = Modifier.padding(top = 8.dp))
        }
        Spacer(modifier = Modifier.height(16.dp))
        LvwsCard {
            Column(modifier = Modifier.padding(16.dp)) {
                // A null item list renders no rows. The !! below runs only inside this loop, where
                // items is non-null, and draws dividers between items only, e.g. 3 items get 2
                // dividers.
                budget.items.orEmpty().forEachIndexed { index, item ->
                    BudgetItemRow(item)
                    if (index != budget.items!!.lastIndex) HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
                }
                HorizontalDivider(modifier = Modifier.padding(vertical = 10.dp))
                TotalsRow("Subtotal", Formatters.eur(budget.subtotal))
                // The tax row appears only for a positive tax amount, and the rate is truncated by
                // toInt, e.g. 21.0 shows "IVA (21%)" and 10.5 shows "IVA (10%)".
                if (budget.tax_amount > 0) TotalsRow("IVA (${budget.tax_rate.toInt()}%)", Formatters.eur(budget.tax_amount))
                TotalsRow("Total", Formatters.eur(budget.total), emphasized = true)
                if (hasDeposit) TotalsRow("Anticipo", Formatters.eur(budget.deposit_amount))
            }
        }

        // Both banners can show at once if the state holds a success message and an action error
        // together.
        if (state.successMessage != null) InlineBanner(state.successMessage, success = true)
        if (state.actionError != null) InlineBanner(state.actionError, success = false)

        if (canRespond) {
            Spacer(modifier = Modifier.height(20.dp))
            Text("¿Qué quieres hacer?", style = MaterialTheme.typography.titleMedium, color = LvTextWhite)
            Spacer(modifier = Modifier.height(12.dp))
            // While a response is in flight, accept shows its loading state and reject is
            // disabled, so a second response cannot be started from these buttons.
            GradientButton("Aceptar presupuesto", loading = state.isResponding, onClick = onAccept)
            Spacer(modifier = Modifier.height(10.dp))
            SecondaryButton("Rechazar presupuesto", enabled = !state.isResponding, onClick = onReject)
        }

        // The card shows only for a respondable or accepted budget that has a deposit and no
        // client secret yet. Once a payment intent exists, the card hides while the sheet is
        // presented.
        if ((canRespond || budget.status == "accepted") && state.clientSecret == null && hasDeposit) {
            Spacer(modifier = Modifier.height(20.dp))
            LvwsCard {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text("Pagar anticipo", style = MaterialTheme.typography.titleMedium, color = LvCyan)
                    Text("Importe del anticipo: ${Formatters.eur(budget.deposit_amount)}", style = MaterialTheme.typography.bodyLarge, color = LvTextWhite, modifier = Modifier.padding(top = 8.dp, bottom = 12.dp))
                    LvwsTextField(value = state.promoCode, onValueChange = onPromoCodeChange, label = "Código promocional (opcional)")
                    Spacer(modifier = Modifier.height(8.dp))
                    // Only this button is disabled during a promo check; the code field stays
                    // editable.
                    SecondaryButton("Aplicar código", enabled = !state.isCheckingPromo, onClick = onCheckPromo)
                    if (state.promoError != null) InlineBanner(state.promoError, success = false)
                    // Shows the discounted amount returned by the promo check rather than the
                    // original deposit.
                    if (state.promoResult != null) InlineBanner("Descuento aplicado. Nuevo importe: ${Formatters.eur(state.promoResult.final_amount)}", success = true)
                    if (state.paymentError != null) InlineBanner(state.paymentError, success = false)
                    if (state.paymentSuccessMessage != null) InlineBanner(state.paymentSuccessMessage, success = true)
                    Spacer(modifier = Modifier.height(12.dp))
                    // The button shows one loading state for both phases: creating the payment
                    // intent and confirming the completed payment.
                    GradientButton("Pagar anticipo con tarjeta", loading = state.isLoadingPayment || state.isConfirmingPayment, onClick = onPayDeposit)
                }
            }
        }
        Spacer(modifier = Modifier.height(32.dp))
    }
}

@Composable
private fun BudgetItemRow(item: BudgetItem) {
    // weight(1f) gives the description column the remaining width, keeping the line total pinned
    // to the right.
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
        Column(modifier = Modifier.weight(1f)) {
            Text(item.description.orEmpty(), style = MaterialTheme.typography.bodyMedium, color = LvTextWhite)
            // Renders quantity as Kotlin's default string, e.g. 2 and 15.0 give "2 x " followed by
            // the formatted unit price.
            Text("${item.quantity} x ${Formatters.eur(item.unit_price)}", style = MaterialTheme.typography.labelSmall, color = LvTextMuted)
        }
        Text(Formatters.eur(item.total), style = MaterialTheme.typography.bodyMedium, color = LvTextWhite)
    }
}

@Composable
private fun TotalsRow(label: String, value: String, emphasized: Boolean = false) {
    // Emphasis switches both texts to titleMedium and colours the value cyan, used only for the
    // Total row above.
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
        Text(
            text = label,
            style = if (emphasized) MaterialTheme.typography.titleMedium else MaterialTheme.typography.bodyMedium,
            color = if (emphasized) LvTextWhite else LvTextMuted
        )
        Text(
            text = value,
            style = if (emphasized) MaterialTheme.typography.titleMedium else MaterialTheme.typography.bodyMedium,
            color = if (emphasized) LvCyan else LvTextWhite
        )
    }
}
