/*
 * Update requirements with every field defaulted, so AppUpdateInfo() builds with no arguments.
 */
package dev.raltazo.app.data.api.models

data class AppUpdateInfo(
    val min_version_code: Int = 0,
    val force_update: Boolean = false,
    val apk_url: String? = null,
    val message: String? = null
)
