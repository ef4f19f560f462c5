/*
 * Minimal client record pairing a numeric id with a required email.
 */
package dev.raltazo.app.data.api.models

data class ClientBasic(
    val id: Int,
    val email: String
)
