/*
 * Wraps a nullable list of BudgetSummary entries with an ok flag and optional error text.
 */
package dev.raltazo.app.data.api.models

data class BudgetsResponse(
    val ok: Boolean = false,
    val error: String? = null,
    val budgets: List<BudgetSummary>? = null
)
