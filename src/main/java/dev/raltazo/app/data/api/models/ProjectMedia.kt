/*
 * Holds one media item's metadata. Only id is required; every other field defaults to null.
 */
package dev.raltazo.app.data.api.models

data class ProjectMedia(
    val id: Int,
    val media_type: String? = null,
    val original_name: String? = null,
    val title: String? = null,
    val mime_type: String? = null,
    val file_size: Int? = null,
    val sort_order: Int? = null,
    val created_at: String? = null,
)
