/*
 * Request to make the final payment for a project: only the project id is required.
 */
package dev.raltazo.app.data.api.models

data class FinalPaymentRequest(
    val project_id: Int,
    val payment_intent_id: String? = null,
    val token: String? = null,
    val promo_code: String? = null
)
