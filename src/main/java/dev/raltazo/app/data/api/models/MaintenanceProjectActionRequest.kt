/*
 * Carries only the client project id for a maintenance project action.
 */
package dev.raltazo.app.data.api.models

data class MaintenanceProjectActionRequest(
    val client_project_id: Int
)
