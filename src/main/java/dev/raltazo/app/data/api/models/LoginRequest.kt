package dev.raltazo.app.data.api.models

/** Both fields are required, and nothing here checks their format. */
data class LoginRequest(
    val email: String,
    val password: String,
)
