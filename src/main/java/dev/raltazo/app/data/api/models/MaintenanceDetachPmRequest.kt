/*
 * Carries only the payment method id that a detach request sends.
 */
package dev.raltazo.app.data.api.models

data class MaintenanceDetachPmRequest(
    val payment_method_id: String
)
