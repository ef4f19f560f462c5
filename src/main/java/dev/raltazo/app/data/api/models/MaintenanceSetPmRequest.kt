/*
 * Holds the two ids sent to attach a payment method to a client project.
 */
package dev.raltazo.app.data.api.models

data class MaintenanceSetPmRequest(
    val client_project_id: Int,
    val payment_method_id: String
)
