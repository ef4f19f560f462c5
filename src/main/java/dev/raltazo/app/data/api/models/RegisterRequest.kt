/*
 * Registration payload whose three fields are all required, non-null strings with no defaults.
 */
package dev.raltazo.app.data.api.models

data class RegisterRequest(
    val email: String,
    val password: String,
    val password_confirm: String,
)
