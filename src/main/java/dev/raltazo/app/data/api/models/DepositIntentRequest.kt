/*
 * Request to start a deposit intent: the token is required and the promo code is optional.
 */
package dev.raltazo.app.data.api.models

data class DepositIntentRequest(
    val token: String,
    val promo_code: String? = null
)
