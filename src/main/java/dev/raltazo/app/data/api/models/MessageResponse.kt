/*
 * General reply carrying a success flag with optional error and message text.
 */
package dev.raltazo.app.data.api.models

data class MessageResponse(
    val ok: Boolean = false,
    val error: String? = null,
    val message: String? = null
)
