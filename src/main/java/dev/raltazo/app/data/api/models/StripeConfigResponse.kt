/*
 * Holds Stripe settings: ok and error, two optional publishable keys and an optional mode string.
 */
package dev.raltazo.app.data.api.models

data class StripeConfigResponse(
    val ok: Boolean = false,
    val error: String? = null,
    val publishable_key: String? = null,
    val maintenance_publishable_key: String? = null,
    val stripe_mode: String? = null,
)
