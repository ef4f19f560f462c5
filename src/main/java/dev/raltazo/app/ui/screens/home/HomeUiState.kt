package dev.raltazo.app.ui.screens.home

import dev.raltazo.app.data.api.models.ClientProfile

/** UI-Zustand des Home-Screens. */
data class HomeUiState(
    val loading: Boolean = true,
    val error: String? = null,
    val client: ClientProfile? = null,
    val supportEmail: String = "support@studio.example",
    val siteUrl: String? = null,
)
