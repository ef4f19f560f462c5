package dev.raltazo.app.data.api.models

/**
 * Per-category email notification toggles. All default to TRUE, so every
 * notification is on unless a category is turned off.
 */
data class NotificationPrefs(
    val email_project_updates: Boolean = true,
    val email_work_started:    Boolean = true,
    val email_tracking_added:  Boolean = true,
    val email_status_changes:  Boolean = true
)
