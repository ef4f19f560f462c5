/*
 * Holds one immutable snapshot of the contracts screen: list loading and error, plus a single PDF
 * download and its outcome.
 */
package dev.raltazo.app.ui.screens.contracts

import dev.raltazo.app.data.api.models.Contract

data class ContractsUiState(
    val loading: Boolean = true,
    val error: String? = null,
    val contracts: List<Contract> = emptyList(),
    val downloadingId: Int? = null,
    val pdfBytes: ByteArray? = null,
    val pdfAction: ContractPdfAction? = null,
    val pdfFileName: String? = null,
    val pdfError: String? = null,
)
