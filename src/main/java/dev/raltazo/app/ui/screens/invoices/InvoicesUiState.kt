/*
 * Immutable snapshot of the invoices screen, replaced whole through copy; the pdf fields hold one
 * finished download until they are cleared.
 */
package dev.raltazo.app.ui.screens.invoices

import dev.raltazo.app.data.api.models.Invoice

data class InvoicesUiState(
    val loading: Boolean = true,
    val error: String? = null,
    val invoices: List<Invoice> = emptyList(),
    val downloadingId: Int? = null,
    val pdfBytes: ByteArray? = null,
    val pdfAction: PdfAction? = null,
    val pdfFileName: String? = null,
    val pdfError: String? = null,
)
