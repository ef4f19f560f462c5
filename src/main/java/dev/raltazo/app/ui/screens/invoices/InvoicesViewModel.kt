/*
 * Loads invoices from the repository into a single state flow when created and on each call to
 * load, and fetches one invoice PDF at a time. A successful download publishes the bytes with the
 * chosen action and file name until clearPdfBytes resets them. Every update copies the current
 * state, so fields a step does not name keep their values.
 */
package dev.raltazo.app.ui.screens.invoices

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dev.raltazo.app.data.api.models.Invoice
import dev.raltazo.app.data.repository.ApiResult
import dev.raltazo.app.data.repository.LvwsRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class InvoicesViewModel(
    private val repository: LvwsRepository,
) : ViewModel() {
    private val _state = MutableStateFlow(InvoicesUiState(loading = true))
    val state: StateFlow<InvoicesUiState> = _state

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            // Clears any earlier error before the request; the invoice list is kept, so a reload
            // still shows the old rows.
            _state.value = _state.value.copy(loading = true, error = null)
            when (val result = repository.getInvoices()) {
                is ApiResult.Success -> _state.value = _state.value.copy(
                    loading = false,
                    invoices = result.data,
                )
                is ApiResult.Error -> _state.value = _state.value.copy(
                    loading = false,
                    error = result.message,
                )
            }
        }
    }

    fun downloadPdf(invoice: Invoice, action: PdfAction) {
        // One PDF at a time: the state holds a single downloading row and a single result.
        if (_state.value.downloadingId != null) return
        viewModelScope.launch {
            // Earlier bytes, action and error are dropped before the request, so a stale result is
            // not shown beside the new one.
            _state.value = _state.value.copy(
                downloadingId = invoice.id,
                pdfBytes = null,
                pdfAction = null,
                pdfError = null,
            )
            // The file name falls back to the id when invoice_number is null: id 42 with no number
            // gives Factura_42.pdf.
            when (val result = repository.downloadInvoicePdf(invoice.id)) {
                is ApiResult.Success -> _state.value = _state.value.copy(
                    downloadingId = null,
                    pdfBytes = result.data,
                    pdfAction = action,
                    pdfFileName = "Factura_${invoice.invoice_number ?: invoice.id}.pdf",
                )
                is ApiResult.Error -> _state.value = _state.value.copy(
                    downloadingId = null,
                    pdfError = result.message,
                )
            }
        }
    }

    /**
     * Only the success fields are reset; pdfError keeps its value.
     */
    fun clearPdfBytes() {
        _state.value = _state.value.copy(pdfBytes = null, pdfAction = null, pdfFileName = null)
    }
}
