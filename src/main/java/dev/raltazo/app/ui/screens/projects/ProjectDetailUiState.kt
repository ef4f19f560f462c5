/*
 * Immutable state for one project's detail screen, covering loading, promo codes, payment,
 * delivery download and per-media expand and download; each flow has its own busy flag and error
 * field.
 */
package dev.raltazo.app.ui.screens.projects

import dev.raltazo.app.data.api.models.CheckPromoResponse
import dev.raltazo.app.data.api.models.Project

/**
 * Defaults describe a screen that is still loading with nothing fetched. Several media can be
 * expanded at once, but downloadingMediaId holds only one id or null.
 */
data class ProjectDetailUiState(
    val loading: Boolean = true,
    val error: String? = null,
    val project: Project? = null,
    val promoCode: String = "",
    val isCheckingPromo: Boolean = false,
    val promoResult: CheckPromoResponse? = null,
    val promoError: String? = null,
    val isProcessingPayment: Boolean = false,
    val paymentError: String? = null,
    val clientSecret: String? = null,
    val paymentIntentId: String? = null,
    val publishableKey: String? = null,
    val isConfirmingPayment: Boolean = false,
    val paymentSuccessMessage: String? = null,
    val isDownloadingDelivery: Boolean = false,
    val deliveryError: String? = null,
    val deliveryBytes: ByteArray? = null,
    val deliveryFileName: String? = null,
    val expandedMediaIds: Set<Int> = emptySet(),
    val downloadingMediaId: Int? = null,
    val mediaDownloadError: String? = null,
    val mediaBytes: ByteArray? = null,
    val mediaFileName: String? = null,
)
