/*
 * Holds the budget detail screen state as one immutable snapshot, keeping loading, response,
 * promo-code, deposit-payment and PDF-download progress flags next to their own separate error and
 * result fields.
 */
package dev.raltazo.app.ui.screens.budgets

import dev.raltazo.app.data.api.models.BudgetDetail
import dev.raltazo.app.data.api.models.CheckPromoResponse

/**
 * With the defaults, loading is true while every other Boolean is false and every nullable field
 * is null, so a fresh state opens in loading.
 */
data class BudgetDetailUiState(
    val loading: Boolean = true,
    val error: String? = null,
    val budget: BudgetDetail? = null,
    val isResponding: Boolean = false,
    val successMessage: String? = null,
    val actionError: String? = null,
    val promoCode: String = "",
    val isCheckingPromo: Boolean = false,
    val promoResult: CheckPromoResponse? = null,
    val promoError: String? = null,
    val isLoadingPayment: Boolean = false,
    val paymentError: String? = null,
    val clientSecret: String? = null,
    val paymentIntentId: String? = null,
    val publishableKey: String? = null,
    val isConfirmingPayment: Boolean = false,
    val paymentSuccessMessage: String? = null,
    val isDownloadingPdf: Boolean = false,
    val pdfBytes: ByteArray? = null,
    val pdfAction: PdfAction? = null,
    val pdfError: String? = null,
)
