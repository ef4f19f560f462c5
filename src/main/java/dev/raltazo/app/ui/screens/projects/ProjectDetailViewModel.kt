/*
 * Keeps the detail screen of one project in a single immutable ProjectDetailUiState, held in a
 * MutableStateFlow, and replaces it by copy after each repository call. It loads the project,
 * toggles which media rows are expanded, downloads the delivery archive or one media file as
 * bytes, checks a promo code against the unpaid balance and runs the final payment. Payment must
 * follow an order: startFinalPayment gets the Stripe publishable key and a client secret, the
 * screen presents the payment sheet, and then confirmFinalPayment, onPaymentCancelled or
 * onPaymentFailed closes it. Downloaded bytes and their errors stay in state until the matching
 * clear call.
 */
package dev.raltazo.app.ui.screens.projects

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dev.raltazo.app.data.repository.ApiResult
import dev.raltazo.app.data.repository.LvwsRepository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Every repository call uses the fixed projectId, except the two payment calls, which take
 * project.id and budget_token from the loaded project.
 */
class ProjectDetailViewModel(
    private val repository: LvwsRepository,
    private val projectId: Int
) : ViewModel() {

    private val _state = MutableStateFlow(ProjectDetailUiState())
    val state: StateFlow<ProjectDetailUiState> = _state

    /**
     * Loading starts at construction, so the first state the screen collects is usually the
     * loading one.
     */
    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            // Only loading and error are reset, so on a reload the previous project stays visible
            // until the new one arrives.
            _state.value = _state.value.copy(loading = true, error = null)
            when (val result = repository.getProject(projectId)) {
                is ApiResult.Success -> {
                    _state.value = _state.value.copy(loading = false, project = result.data)
                }
                is ApiResult.Error -> {
                    // On failure the previously loaded project is kept and only the error message
                    // is set.
                    _state.value = _state.value.copy(loading = false, error = result.message)
                }
            }
        }
    }

    /**
     * Only builds a URL from the repository and makes no request, so it is fine to call while
     * composing.
     */
    fun mediaUrl(mediaId: Int, download: Boolean = false): String {
        return repository.projectMediaUrl(projectId, mediaId, download)
    }

    fun toggleMediaExpanded(mediaId: Int) {
        val current = _state.value.expandedMediaIds
        // Adds or removes the id, for example {3} toggled with 3 gives {} and toggled with 5 gives
        // {3, 5}, and also clears any stale media download error.
        _state.value = _state.value.copy(
            expandedMediaIds = if (mediaId in current) current - mediaId else current + mediaId,
            mediaDownloadError = null
        )
    }

    fun downloadDelivery() {
        // Both guards return silently, so the screen must hide the action itself when the project
        // is missing or the delivery cannot be downloaded.
        val project = _state.value.project ?: return
        if (!project.can_download_delivery) return
        // The name comes from the project as it is before the launch, with a fixed fallback when
        // the delivery has no file name.
        val fileName = project.delivery?.file_name ?: "entrega.zip"
        viewModelScope.launch {
            // Old bytes and name are cleared first, so the screen does not save a previous result
            // again while this one is running.
            _state.value = _state.value.copy(
                isDownloadingDelivery = true,
                deliveryError = null,
                deliveryBytes = null,
                deliveryFileName = null
            )
            when (val result = repository.downloadProjectDelivery(projectId)) {
                is ApiResult.Success -> {
                    _state.value = _state.value.copy(
                        isDownloadingDelivery = false,
                        deliveryBytes = result.data,
                        deliveryFileName = fileName
                    )
                }
                is ApiResult.Error -> {
                    _state.value = _state.value.copy(
                        isDownloadingDelivery = false,
                        deliveryError = result.message
                    )
                }
            }
        }
    }

    /**
     * The screen should call this after saving the bytes or showing the error, or the same result
     * stays in state and can be handled twice.
     */
    fun clearDeliveryResult() {
        _state.value = _state.value.copy(
            deliveryBytes = null,
            deliveryFileName = null,
            deliveryError = null
        )
    }

    fun downloadMedia(mediaId: Int, fileName: String) {
        val project = _state.value.project ?: return
        if (!project.can_download_media) return
        viewModelScope.launch {
            // The state tracks one downloadingMediaId at a time, and the bytes and name of a later
            // result replace those of an earlier one.
            _state.value = _state.value.copy(
                downloadingMediaId = mediaId,
                mediaDownloadError = null,
                mediaBytes = null,
                mediaFileName = null
            )
            when (val result = repository.downloadProjectMedia(projectId, mediaId, true)) {
                is ApiResult.Success -> {
                    _state.value = _state.value.copy(
                        downloadingMediaId = null,
                        mediaBytes = result.data,
                        mediaFileName = fileName
                    )
                }
                is ApiResult.Error -> {
                    _state.value = _state.value.copy(
                        downloadingMediaId = null,
                        mediaDownloadError = result.message
                    )
                }
            }
        }
    }

    /**
     * This pairs with downloadMedia just as clearDeliveryResult pairs with downloadDelivery.
     */
    fun clearMediaResult() {
        _state.value = _state.value.copy(
            mediaBytes = null,
            mediaFileName = null,
            mediaDownloadError = null
        )
    }

    fun onPromoCodeChange(value: String) {
        // Editing the code drops the earlier check result, so a discount found for old text is
        // never sent with payment.
        _state.value = _state.value.copy(promoCode = value, promoResult = null, promoError = null)
    }

    fun checkPromoCode() {
        val code = _state.value.promoCode.trim()
        // The check is skipped without a message when nothing is owed or the trimmed code is
        // blank.
        val amount = remainingAmount() ?: return
        if (code.isBlank()) return

        viewModelScope.launch {
            _state.value = _state.value.copy(isCheckingPromo = true, promoError = null)
            when (val result = repository.checkPromo(code, amount)) {
                is ApiResult.Success -> {
                    // A response can arrive as Success and still reject the code, and then its own
                    // error text or a fixed fallback is shown.
                    if (result.data.success) {
                        _state.value = _state.value.copy(
                            isCheckingPromo = false,
                            promoResult = result.data
                        )
                    } else {
                        _state.value = _state.value.copy(
                            isCheckingPromo = false,
                            promoError = result.data.error ?: "Código no válido"
                        )
                    }
                }
                is ApiResult.Error -> {
                    _state.value = _state.value.copy(
                        isCheckingPromo = false,
                        promoError = result.message
                    )
                }
            }
        }
    }

    // Budget total minus the deposit already paid; null when nothing is left to pay.
    private fun remainingAmount(): Double? {
        // Example: a total of 500 with a deposit of 150 leaves 350, a missing deposit counts as 0,
        // and a total of 300 with 300 paid leaves 0, which returns null.
        val project = _state.value.project ?: return null
        val total = project.budget_total ?: return null
        val deposit = project.deposit_amount ?: 0.0
        val remaining = total - deposit
        return if (remaining > 0) remaining else null
    }

    fun startFinalPayment() {
        val project = _state.value.project ?: return
        viewModelScope.launch {
            _state.value = _state.value.copy(isProcessingPayment = true, paymentError = null)

            // Any failure of the config call turns into null here, so every such failure shows the
            // same generic message.
            val publishableKey = repository.getStripeConfig()
                .let { it as? ApiResult.Success }?.data?.publishable_key
            if (publishableKey.isNullOrBlank()) {
                _state.value = _state.value.copy(
                    isProcessingPayment = false,
                    paymentError = "No se pudo obtener la configuración de pago"
                )
                return@launch
            }

            // The code is sent only after checkPromoCode has accepted it, because promoResult is
            // cleared on each edit.
            val promoCode = _state.value.promoResult?.promo_code
            when (val intent = repository.createFinalPaymentIntent(
                projectId = project.id,
                token = project.budget_token,
                promoCode = promoCode
            )) {
                is ApiResult.Success -> {
                    // A Success without a client secret cannot open the payment sheet, so it
                    // counts as a failure.
                    if (intent.data.client_secret.isNullOrBlank()) {
                        _state.value = _state.value.copy(
                            isProcessingPayment = false,
                            paymentError = "No se pudo iniciar el pago"
                        )
                    } else {
                        // A non-null clientSecret together with publishableKey is what the screen
                        // needs to present the payment sheet.
                        _state.value = _state.value.copy(
                            isProcessingPayment = false,
                            clientSecret = intent.data.client_secret,
                            paymentIntentId = intent.data.payment_intent_id,
                            publishableKey = publishableKey
                        )
                    }
                }
                is ApiResult.Error -> {
                    _state.value = _state.value.copy(
                        isProcessingPayment = false,
                        paymentError = intent.message
                    )
                }
            }
        }
    }

    fun confirmFinalPayment() {
        val project = _state.value.project ?: return
        // Confirmation needs the intent id saved by startFinalPayment and does nothing without it.
        val paymentIntentId = _state.value.paymentIntentId ?: return
        viewModelScope.launch {
            _state.value = _state.value.copy(isConfirmingPayment = true, paymentError = null)
            val promoCode = _state.value.promoResult?.promo_code
            when (val result = repository.confirmFinalPayment(
                projectId = project.id,
                paymentIntentId = paymentIntentId,
                token = project.budget_token,
                promoCode = promoCode
            )) {
                is ApiResult.Success -> {
                    // The intent fields are cleared so the sheet cannot be shown again for a
                    // payment that is already done.
                    _state.value = _state.value.copy(
                        isConfirmingPayment = false,
                        clientSecret = null,
                        paymentIntentId = null,
                        paymentSuccessMessage = result.data.message ?: "Pago completado correctamente"
                    )
                    // The project is loaded again so the screen shows its updated payment state.
                    load()
                }
                is ApiResult.Error -> {
                    _state.value = _state.value.copy(
                        isConfirmingPayment = false,
                        paymentError = result.message
                    )
                }
            }
        }
    }

    fun onPaymentCancelled() {
        // Cancelling only drops the intent and sets no error, so startFinalPayment has to run
        // again to retry.
        _state.value = _state.value.copy(clientSecret = null, paymentIntentId = null)
    }

    /**
     * Works like cancelling, but also shows the message passed in by the payment sheet.
     */
    fun onPaymentFailed(message: String) {
        _state.value = _state.value.copy(
            clientSecret = null,
            paymentIntentId = null,
            paymentError = message
        )
    }

    fun clearPaymentSuccess() {
        _state.value = _state.value.copy(paymentSuccessMessage = null)
    }
}
