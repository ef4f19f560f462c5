/*
 * Wraps a single-project reply: ok defaults to false, and error and project stay optional.
 */
package dev.raltazo.app.data.api.models

data class ProjectResponse(
    val ok: Boolean = false,
    val error: String? = null,
    val project: Project? = null,
)
