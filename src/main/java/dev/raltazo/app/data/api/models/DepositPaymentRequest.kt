/*
 * Request to pay a deposit: the token is required; the payment intent id and promo code are
 * optional.
 */
package dev.raltazo.app.data.api.models

data class DepositPaymentRequest(
    val token: String,
    val payment_intent_id: String? = null,
    val promo_code: String? = null
)
