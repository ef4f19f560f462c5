/*
 * Data holder for the reply to a budget response call, with a success flag, error text and
 * optional deposit details; every field has a default.
 */
package dev.raltazo.app.data.api.models

data class BudgetRespondResponse(
    val ok: Boolean = false,
    val error: String? = null,
    val message: String? = null,
    val requires_deposit: Boolean = false,
    val token: String? = null,
    val deposit_amount: Double? = null,
    val status: String? = null
)
