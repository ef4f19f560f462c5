/*
 * Describes one saved payment method; expiry month and year default to 0.
 */
package dev.raltazo.app.data.api.models

data class MaintenancePaymentMethod(
    val id: String,
    val brand: String?,
    val last4: String?,
    val exp_month: Int = 0,
    val exp_year: Int = 0
)
