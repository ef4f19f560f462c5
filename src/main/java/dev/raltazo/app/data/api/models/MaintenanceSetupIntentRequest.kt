package dev.raltazo.app.data.api.models

/**
 * Holds the single client project id sent as the request body.
 */
data class MaintenanceSetupIntentRequest(
    val client_project_id: Int
)
