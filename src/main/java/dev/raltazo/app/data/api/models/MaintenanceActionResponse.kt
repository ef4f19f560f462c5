/*
 * Reports a maintenance action outcome, with an optional next charge time.
 */
package dev.raltazo.app.data.api.models

data class MaintenanceActionResponse(
    val ok: Boolean = false,
    val error: String? = null,
    val next_charge_at: String? = null
)
