/*
 * Describes one tracking entry. The nullable fields have no defaults, so each must be passed.
 */
package dev.raltazo.app.data.api.models

data class ProjectTracking(
    val id: Int,
    val title: String?,
    val description: String?,
    val user_name: String?,
    val created_at: String?,
)
