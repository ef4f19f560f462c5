/*
 * Wraps a project-list reply. When it is left out, projects is null rather than an empty list.
 */
package dev.raltazo.app.data.api.models

data class ProjectsResponse(
    val ok: Boolean = false,
    val error: String? = null,
    val projects: List<Project>? = null,
)
