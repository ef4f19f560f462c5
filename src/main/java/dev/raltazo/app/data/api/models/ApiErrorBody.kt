/*
 * Error reply body where ok defaults to false and error to null.
 */
package dev.raltazo.app.data.api.models

data class ApiErrorBody(
    val ok: Boolean = false,
    val error: String? = null
)
