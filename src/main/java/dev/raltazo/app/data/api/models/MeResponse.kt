/*
 * Profile reply giving a success flag, an optional error, client details and contact links.
 */
package dev.raltazo.app.data.api.models

data class MeResponse(
    val ok: Boolean = false,
    val error: String? = null,
    val client: ClientProfile? = null,
    val support_email: String? = null,
    val site_url: String? = null
)
