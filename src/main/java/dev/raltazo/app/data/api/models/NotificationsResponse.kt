/*
 * Models an API reply: ok defaults to false, and the error and notification preferences default to
 * null.
 */
package dev.raltazo.app.data.api.models

data class NotificationsResponse(
    val ok: Boolean = false,
    val error: String? = null,
    val notifications: NotificationPrefs? = null,
)
