package dev.raltazo.app.data.api.models

data class LoginRequest(
    val email: String,
    val password: String,
)
