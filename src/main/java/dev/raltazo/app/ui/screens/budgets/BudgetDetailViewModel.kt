/*
 * Holds the screen state for one budget, identified by a token, and runs loading, accept or
 * reject, promo checks, the deposit payment and the PDF download through the repository. Each
 * network action starts a coroutine in viewModelScope, sets a busy flag, awaits one ApiResult and
 * copies the outcome into a single immutable state exposed as a StateFlow. An accept that needs a
 * deposit leads into startDepositPayment, whose intent id is later used by confirmDepositPayment.
 * Onscreen actions that succeed reload the budget, and a validated promo result is passed to both
 * payment calls.
 */
package dev.raltazo.app.ui.screens.budgets

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dev.raltazo.app.data.repository.ApiResult
import dev.raltazo.app.data.repository.LvwsRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * The token goes to every budget-specific repository call; getStripeConfig and checkPromo are
 * called without it.
 */
class BudgetDetailViewModel(
    private val repository: LvwsRepository,
    private val token: String,
) : ViewModel() {

    /**
     * Every update copies the current value, so fields owned by other actions, such as promo or
     * PDF data, survive each change.
     */
    private val _state = MutableStateFlow(BudgetDetailUiState())
    val state: StateFlow<BudgetDetailUiState> = _state

    /**
     * Fetches the budget as soon as the view model is created, so the screen starts in a loading
     * state.
     */
    init { load() }

    fun load() {
        viewModelScope.launch {
            // Clears an old error while keeping any previously loaded budget, so a retry does not
            // show a stale message.
            _state.value = _state.value.copy(loading = true, error = null)
            when (val result = repository.getBudget(token)) {
                is ApiResult.Success -> _state.value = _state.value.copy(
                    loading = false, budget = result.data,
                )
                is ApiResult.Error -> _state.value = _state.value.copy(
                    loading = false, error = result.message,
                )
            }
        }
    }

    fun accept() {
        viewModelScope.launch {
            // Both message fields are cleared so only the outcome of this attempt is shown.
            _state.value = _state.value.copy(isResponding = true, successMessage = null, actionError = null)
            when (val r = repository.acceptBudget(token)) {
                is ApiResult.Success -> {
                    // Accepting may require paying a deposit first
                    if (r.data.requires_deposit) {
                        // The deposit notice is shown as a success message rather than an error,
                        // because the accept call itself succeeded.
                        _state.value = _state.value.copy(
                            isResponding = false,
                            successMessage = r.data.message ?: "Debes pagar el anticipo para aceptar este presupuesto",
                        )
                        // No reload here: the budget status is refreshed only after
                        // confirmDepositPayment succeeds.
                        startDepositPayment()
                    } else {
                        _state.value = _state.value.copy(
                            isResponding = false,
                            successMessage = r.data.message ?: "Presupuesto aceptado",
                        )
                        // Reloads so the budget reflects its new accepted status.
                        load()
                    }
                }
                is ApiResult.Error -> _state.value = _state.value.copy(
                    isResponding = false, actionError = r.message,
                )
            }
        }
    }

    fun reject() {
        viewModelScope.launch {
            _state.value = _state.value.copy(isResponding = true, successMessage = null, actionError = null)
            when (val r = repository.rejectBudget(token)) {
                is ApiResult.Success -> {
                    _state.value = _state.value.copy(
                        isResponding = false,
                        successMessage = r.data.message ?: "Presupuesto rechazado",
                    )
                    // Reloads so the rejected status replaces the old one.
                    load()
                }
                is ApiResult.Error -> _state.value = _state.value.copy(
                    isResponding = false, actionError = r.message,
                )
            }
        }
    }

    fun onPromoCodeChange(value: String) {
        // Dropping promoResult on every edit means a discount validated for an earlier code is not
        // sent with the payment calls.
        _state.value = _state.value.copy(promoCode = value, promoResult = null, promoError = null)
    }

    fun checkPromoCode() {
        val code = _state.value.promoCode.trim()
        // Returns without feedback when no budget is loaded or it has no deposit amount.
        val depositAmount = _state.value.budget?.deposit_amount ?: return
        // A deposit of 0 or a blank code such as "  " also returns early, so the repository is
        // never asked to price nothing.
        if (!(depositAmount > 0) || code.isBlank()) return
        viewModelScope.launch {
            _state.value = _state.value.copy(isCheckingPromo = true, promoError = null)
            when (val r = repository.checkPromo(code, depositAmount)) {
                is ApiResult.Success -> {
                    // A successful response can still reject the code, so success inside the
                    // payload picks which field is set.
                    if (r.data.success) {
                        _state.value = _state.value.copy(
                            isCheckingPromo = false,
                            promoResult = r.data,
                        )
                    } else {
                        _state.value = _state.value.copy(
                            isCheckingPromo = false,
                            promoError = r.data.error ?: "Código no válido",
                        )
                    }
                }
                is ApiResult.Error -> _state.value = _state.value.copy(
                    isCheckingPromo = false, promoError = r.message,
                )
            }
        }
    }

    fun startDepositPayment() {
        viewModelScope.launch {
            _state.value = _state.value.copy(isLoadingPayment = true, paymentError = null)
            // The key is fetched first, so no payment intent is created when payment configuration
            // is unavailable.
            val configResult = repository.getStripeConfig()
            // Any failure to get the publishable key is reported with the same message
            val pubKey = when (configResult) {
                is ApiResult.Success -> configResult.data.publishable_key
                else -> null
            }
            if (pubKey.isNullOrBlank()) {
                _state.value = _state.value.copy(
                    isLoadingPayment = false,
                    paymentError = "No se pudo obtener la configuración de pago",
                )
                return@launch
            }
            // Only a code that passed checkPromoCode is sent; an unchecked typed code is ignored.
            val promoCode = _state.value.promoResult?.promo_code
            when (val piResult = repository.createDepositPaymentIntent(token, promoCode)) {
                is ApiResult.Success -> {
                    val secret = piResult.data.client_secret
                    // A response without a client secret cannot start payment, so it is reported
                    // as a failure.
                    if (secret.isNullOrBlank()) {
                        _state.value = _state.value.copy(
                            isLoadingPayment = false,
                            paymentError = "No se pudo iniciar el pago",
                        )
                        return@launch
                    }
                    // These fields are set together; paymentIntentId is what confirmDepositPayment
                    // later requires.
                    _state.value = _state.value.copy(
                        isLoadingPayment = false,
                        clientSecret = secret,
                        paymentIntentId = piResult.data.payment_intent_id,
                        publishableKey = pubKey,
                    )
                }
                is ApiResult.Error -> _state.value = _state.value.copy(
                    isLoadingPayment = false,
                    paymentError = piResult.message,
                )
            }
        }
    }

    fun confirmDepositPayment() {
        // Returns if no intent was started or it was already cleared by cancellation, failure or
        // an earlier confirmation.
        val intentId = _state.value.paymentIntentId ?: return
        viewModelScope.launch {
            _state.value = _state.value.copy(isConfirmingPayment = true, paymentError = null)
            val promoCode = _state.value.promoResult?.promo_code
            when (val r = repository.confirmDepositPayment(token, intentId, promoCode)) {
                is ApiResult.Success -> {
                    // Clearing the secret and intent id makes a repeated confirm return early
                    // instead of confirming twice.
                    _state.value = _state.value.copy(
                        isConfirmingPayment = false,
                        clientSecret = null,
                        paymentIntentId = null,
                        paymentSuccessMessage = r.data.message ?: "Anticipo pagado correctamente",
                    )
                    // Reloads so the budget shows the paid deposit.
                    load()
                }
                is ApiResult.Error -> _state.value = _state.value.copy(
                    isConfirmingPayment = false,
                    paymentError = r.message,
                )
            }
        }
    }

    fun onPaymentCancelled() {
        // Leaves paymentError as it was and keeps promoResult, so a new payment can reuse the
        // discount.
        _state.value = _state.value.copy(clientSecret = null, paymentIntentId = null)
    }

    /**
     * Same clearing as a cancellation, plus the message supplied by the caller.
     */
    fun onPaymentFailed(message: String) {
        _state.value = _state.value.copy(
            clientSecret = null,
            paymentIntentId = null,
            paymentError = message,
        )
    }

    fun downloadPdf(action: PdfAction) {
        viewModelScope.launch {
            // Old bytes and action are cleared first, so a previous download is not handled again
            // while this one runs.
            _state.value = _state.value.copy(
                isDownloadingPdf = true, pdfBytes = null, pdfAction = null, pdfError = null,
            )
            when (val r = repository.downloadBudgetPdf(token)) {
                is ApiResult.Success -> _state.value = _state.value.copy(
                    isDownloadingPdf = false, pdfBytes = r.data, pdfAction = action,
                )
                is ApiResult.Error -> _state.value = _state.value.copy(
                    isDownloadingPdf = false, pdfError = r.message,
                )
            }
        }
    }

    /**
     * Clears the bytes and action once the caller has used them, so later state updates do not
     * carry them again.
     */
    fun clearPdfBytes() {
        _state.value = _state.value.copy(pdfBytes = null, pdfAction = null)
    }
}
