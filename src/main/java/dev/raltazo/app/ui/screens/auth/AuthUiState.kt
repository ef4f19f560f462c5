package dev.raltazo.app.ui.screens.auth

/** State of the login and register forms; loggedIn and successMessage report a finished call. */
data class AuthUiState(
    val loading: Boolean = false,
    val error: String? = null,
    val loggedIn: Boolean = false,
    val successMessage: String? = null,
)
