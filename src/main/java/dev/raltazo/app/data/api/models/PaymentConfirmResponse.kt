/*
 * Models a payment API reply: the ok and success flags default to false, and every other field
 * defaults to null.
 */
package dev.raltazo.app.data.api.models

data class PaymentConfirmResponse(
    val ok: Boolean = false,
    val error: String? = null,
    val success: Boolean = false,
    val message: String? = null,
    val charge_id: String? = null,
    val status: String? = null,
    val amount: Double? = null,
)
