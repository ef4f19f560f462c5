/*
 * Wraps a payment method list, which stays null when not supplied.
 */
package dev.raltazo.app.data.api.models

data class MaintenancePaymentMethodsResponse(
    val ok: Boolean = false,
    val error: String? = null,
    val payment_methods: List<MaintenancePaymentMethod>? = null
)
