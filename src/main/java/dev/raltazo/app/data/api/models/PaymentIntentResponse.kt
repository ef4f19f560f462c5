/*
 * Models a payment API reply with a client secret, payment intent id, amount and publishable key,
 * all nullable with null defaults.
 */
package dev.raltazo.app.data.api.models

data class PaymentIntentResponse(
    val ok: Boolean = false,
    val error: String? = null,
    val success: Boolean = false,
    val client_secret: String? = null,
    val payment_intent_id: String? = null,
    val amount: Double? = null,
    val publishable_key: String? = null,
)
