/*
 * Client profile in which only id and email are non-null; all other fields may be absent.
 */
package dev.raltazo.app.data.api.models

data class ClientProfile(
    val id: Int,
    val name: String?,
    val email: String,
    val status: String?,
    val created_at: String?,
    val last_login: String?
)
