/*
 * Describes a project's delivered file; every field is nullable and defaults to null.
 */
package dev.raltazo.app.data.api.models

data class ProjectDelivery(
    val available: Boolean? = null,
    val file_name: String? = null,
    val file_size: Int? = null,
    val uploaded_at: String? = null
)
