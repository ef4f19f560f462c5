/*
 * Carries the result of checking a promo code against an amount. It has separate ok and success
 * flags, error text, and nullable discount type, value and amount alongside the original and final
 * amounts.
 */
package dev.raltazo.app.data.api.models

data class CheckPromoResponse(
    val ok: Boolean = false,
    val error: String? = null,
    val success: Boolean = false,
    val promo_code: String? = null,
    val discount_type: String? = null,
    val discount_value: Double? = null,
    val discount_amount: Double? = null,
    val original_amount: Double? = null,
    val final_amount: Double? = null
)
