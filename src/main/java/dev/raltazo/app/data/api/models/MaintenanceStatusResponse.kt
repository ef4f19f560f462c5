/*
 * Status reply grouping a success flag and error text with the project, its saved payment methods
 * and Stripe settings.
 */
package dev.raltazo.app.data.api.models

/**
 * Each field has a default, so a constructed instance reads false and null until set.
 */
data class MaintenanceStatusResponse(
    val ok: Boolean = false,
    val error: String? = null,
    val project: MaintenanceProject? = null,
    val payment_methods: List<MaintenancePaymentMethod>? = null,
    val stripe_publishable_key: String? = null,
    val stripe_sandbox: Boolean = false,
    val maintenance_pm_obsolete_cleared: Boolean = false
)
