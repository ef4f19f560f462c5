package dev.raltazo.app.ui.screens.settings

import dev.raltazo.app.data.api.models.NotificationPrefs

/** Starts loading; prefs shows the switches' last loaded or saved values. */
data class SettingsUiState(
    val loading: Boolean = true,
    val error: String? = null,
    val prefs: NotificationPrefs = NotificationPrefs(),
    val saving: Boolean = false,
    val message: String? = null,
    val saveError: String? = null,
    val loggedOut: Boolean = false,
)
