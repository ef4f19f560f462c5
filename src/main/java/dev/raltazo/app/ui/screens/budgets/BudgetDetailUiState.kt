package dev.raltazo.app.ui.screens.budgets

import dev.raltazo.app.data.api.models.BudgetDetail
import dev.raltazo.app.data.api.models.CheckPromoResponse

/**
 * loading starts true, so a fresh state shows loading before any budget arrives. pdfBytes is an
 * array, so equals compares it by reference: the same bytes in a new array make the states
 * unequal.
 */
data class BudgetDetailUiState(
    val loading: Boolean = true,
    val error: String? = null,
    val budget: BudgetDetail? = null,
    val respondLoading: Boolean = false,
    val respondMessage: String? = null,
    val respondError: String? = null,
    val promoCode: String = "",
    val promoChecking: Boolean = false,
    val promoResult: CheckPromoResponse? = null,
    val promoError: String? = null,
    val preparingPayment: Boolean = false,
    val paymentError: String? = null,
    val paymentClientSecret: String? = null,
    val paymentIntentId: String? = null,
    val publishableKey: String? = null,
    val confirmingPayment: Boolean = false,
    val paymentSuccessMessage: String? = null,
    val pdfDownloading: Boolean = false,
    val pdfBytes: ByteArray? = null,
    val pdfAction: PdfAction? = null,
    val pdfError: String? = null,
)
