/*
 * Holds a login result; ok defaults to false when the field is absent.
 */
package dev.raltazo.app.data.api.models

data class LoginResponse(
    val ok: Boolean = false,
    val error: String? = null,
    val token: String? = null,
    val client: ClientBasic? = null
)
