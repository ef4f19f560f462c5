/*
 * Immutable state for the project list screen, starting as loading with no projects.
 */
package dev.raltazo.app.ui.screens.projects

import dev.raltazo.app.data.api.models.Project

data class ProjectsListUiState(
    val loading: Boolean = true,
    val error: String? = null,
    val projects: List<Project> = emptyList(),
)
