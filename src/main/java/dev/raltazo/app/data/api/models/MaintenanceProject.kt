/*
 * Describes one project's maintenance pricing, billing state and charge dates.
 */
package dev.raltazo.app.data.api.models

/**
 * Missing fields read as switched off: enabled flag 0, interval "none", status "inactive", and
 * null prices and dates.
 */
data class MaintenanceProject(
    val id: Int,
    val name: String?,
    val maintenance_enabled_admin: Int = 0,
    val maintenance_price_monthly: Double? = null,
    val maintenance_price_yearly: Double? = null,
    val maintenance_billing_interval: String? = "none",
    val maintenance_status: String? = "inactive",
    val maintenance_stripe_pm_id: String? = null,
    val maintenance_next_charge_at: String? = null,
    val maintenance_last_charge_at: String? = null
)
