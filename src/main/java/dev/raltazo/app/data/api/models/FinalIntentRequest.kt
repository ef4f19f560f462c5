/*
 * Request to start the final intent for a project: the integer project id is required; the token
 * and promo code are optional.
 */
package dev.raltazo.app.data.api.models

data class FinalIntentRequest(
    val project_id: Int,
    val token: String? = null,
    val promo_code: String? = null
)
