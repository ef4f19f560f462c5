/*
 * Carries a refresh reply: ok defaults to false, and error and token are optional.
 */
package dev.raltazo.app.data.api.models

data class RefreshResponse(
    val ok: Boolean = false,
    val error: String? = null,
    val token: String? = null,
)
