/*
 * Lists the user's invoices and lets each one's PDF be opened or shared. InvoicesViewModel owns
 * the list, the id of the invoice being downloaded, and the downloaded bytes with their file name
 * and the requested action. A tap calls downloadPdf with OPEN or SHARE. When the bytes arrive in
 * state, the LaunchedEffect hands them to PdfUtil and then clears them through the ViewModel.
 * Download errors appear in a banner above whatever list view is showing.
 */
package dev.raltazo.app.ui.screens.invoices

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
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
import dev.raltazo.app.data.api.models.Invoice
import dev.raltazo.app.ui.components.EmptyState
import dev.raltazo.app.ui.components.ErrorView
import dev.raltazo.app.ui.components.InlineBanner
import dev.raltazo.app.ui.components.LoadingView
import dev.raltazo.app.ui.components.LvwsCard
import dev.raltazo.app.ui.theme.LvCyan
import dev.raltazo.app.ui.theme.LvTextMuted
import dev.raltazo.app.ui.theme.LvTextWhite
import dev.raltazo.app.util.Formatters
import dev.raltazo.app.util.PdfUtil

@Composable
fun InvoicesListScreen() {
    val context = LocalContext.current
    // The ViewModel is scoped to this screen's back stack entry. Its state, including any pending
    // PDF, outlives recomposition.
    val vm: InvoicesViewModel = viewModel(
        factory = viewModelFactory { initializer { InvoicesViewModel(AppContainer.repository(context)) } }
    )
    val state by vm.state.collectAsStateWithLifecycle()

    // Opens or shares the downloaded PDF once, then clears it from state.
    LaunchedEffect(state.pdfBytes, state.pdfAction) {
        val bytes = state.pdfBytes ?: return@LaunchedEffect
        val action = state.pdfAction ?: return@LaunchedEffect
        // All three values must be present. If any is null, the effect does nothing.
        val fileName = state.pdfFileName ?: return@LaunchedEffect
        when (action) {
            PdfAction.OPEN -> PdfUtil.openPdf(context, fileName, bytes)
            PdfAction.SHARE -> PdfUtil.sharePdf(context, fileName, bytes)
        }
        // Clearing the bytes stops the same PDF from opening again when the screen re-enters
        // composition while the ViewModel still holds them. The null keys then restart the effect,
        // which returns early.
        vm.clearPdfBytes()
    }

    Column(Modifier.fillMaxSize()) {
        Text(
            "Mis facturas",
            color = LvTextWhite,
            style = MaterialTheme.typography.headlineMedium,
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 16.dp)
        )
        // The PDF error banner is independent of the list state, so it can appear above the
        // spinner, the error view or the list.
        state.pdfError?.let { InlineBanner(it, success = false, modifier = Modifier.padding(horizontal = 20.dp)) }
        when {
            state.loading -> LoadingView()
            state.error != null -> ErrorView(state.error ?: "", onRetry = vm::load)
            state.invoices.isEmpty() -> EmptyState(
                title = "No tienes facturas",
                message = "Las facturas de tus pagos aparecerán aquí."
            )
            else -> LazyColumn(
                contentPadding = PaddingValues(horizontal = 20.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // downloadingId marks a single row, and only that row shows a spinner.
                items(state.invoices, key = { it.id }) { invoice ->
                    InvoiceListItem(
                        invoice = invoice,
                        downloading = state.downloadingId == invoice.id,
                        onOpenPdf = { vm.downloadPdf(invoice, PdfAction.OPEN) },
                        onSharePdf = { vm.downloadPdf(invoice, PdfAction.SHARE) }
                    )
                }
            }
        }
    }
}

@Composable
private fun InvoiceListItem(invoice: Invoice, downloading: Boolean, onOpenPdf: () -> Unit, onSharePdf: () -> Unit) {
    LvwsCard {
        Column(Modifier.fillMaxWidth().padding(16.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Column(Modifier.weight(1f)) {
                    Text(invoice.invoice_number ?: "Factura", color = LvCyan, style = MaterialTheme.typography.titleMedium)
                    // listOfNotNull leaves out missing parts. If only the budget number is
                    // present, the line shows the number with no dangling separator. If both parts
                    // are null, the line is empty.
                    Text(
                        listOfNotNull(invoice.budget_number, invoice.budget_title).joinToString(" · "),
                        color = LvTextWhite,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
                // Formatters.eur formats the amount for display on the right of the header row.
                Text(Formatters.eur(invoice.amount), color = LvTextWhite, style = MaterialTheme.typography.titleMedium)
            }
            Text(
                "${Formatters.invoiceKindLabel(invoice.invoice_kind)} · ${Formatters.paymentSourceLabel(invoice.payment_source)}",
                color = LvTextMuted,
                style = MaterialTheme.typography.labelMedium,
                modifier = Modifier.padding(top = 6.dp)
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(Formatters.date(invoice.created_at), color = LvTextMuted, style = MaterialTheme.typography.labelSmall)
                // During a download the spinner replaces both buttons, so that row cannot start a
                // second request.
                if (downloading) {
                    // Only the height is set to 20 dp. The width comes from the indicator's own
                    // default.
                    CircularProgressIndicator(modifier = Modifier.height(20.dp), color = LvCyan, strokeWidth = 2.dp)
                } else {
                    Row {
                        IconButton(onClick = onOpenPdf) {
                            Icon(Icons.Default.PictureAsPdf, contentDescription = "Abrir PDF", tint = LvTextMuted)
                        }
                        IconButton(onClick = onSharePdf) {
                            Icon(Icons.Default.Share, contentDescription = "Compartir PDF", tint = LvTextMuted)
                        }
                    }
                }
            }
        }
    }
}
