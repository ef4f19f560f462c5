/*
 * An update reply that pairs ok and error with the update fields, which toInfo copies out.
 */
package dev.raltazo.app.data.api.models

data class AppUpdateResponse(
    val ok: Boolean = false,
    val error: String? = null,
    val min_version_code: Int = 0,
    val force_update: Boolean = false,
    val apk_url: String? = null,
    val message: String? = null
) {
    /**
     * Drops ok and error and copies the four remaining fields unchanged by name.
     */
    fun toInfo(): AppUpdateInfo = AppUpdateInfo(
        min_version_code = min_version_code,
        force_update = force_update,
        apk_url = apk_url,
        message = message
    )
}
