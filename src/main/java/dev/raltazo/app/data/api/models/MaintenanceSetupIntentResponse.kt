/*
 * Reply giving a success flag, an optional error, and the Stripe values the client needs.
 */
package dev.raltazo.app.data.api.models

data class MaintenanceSetupIntentResponse(
    val ok: Boolean = false,
    val error: String? = null,
    val client_secret: String? = null,
    val stripe_publishable_key: String? = null,
    val stripe_sandbox: Boolean = false
)
