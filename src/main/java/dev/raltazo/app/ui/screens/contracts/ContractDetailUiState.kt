package dev.raltazo.app.ui.screens.contracts

import dev.raltazo.app.data.api.models.Contract

/** Visible state for a single contract detail screen (Signature, PDF, info). */
data class ContractDetailUiState(
    val loading: Boolean = true,
    val error: String? = null,
    val contract: Contract? = null,

    /** The signer's own input (controlled fields, edited by the user). */
    val signerName: String = "",
    val taxId: String = "",
    val clientVatId: String = "",
    val billingEmail: String = "",
    val clientAddress: String = "",
    val needsTaxId: Boolean = false,
    val savingTaxId: Boolean = false,
    val taxIdError: String? = null,
    val taxIdSuccess: String? = null,

    /** Signature pad state. */
    val signing: Boolean = false,
    val signError: String? = null,
    val signSuccess: String? = null,

    /** PDF preview / download state. */
    val isPdfLoading: Boolean = false,
    val pdfBytes: ByteArray? = null,
    val pdfAction: ContractPdfAction? = null,
    val pdfFileName: String? = null,
    val pdfError: String? = null,
)
