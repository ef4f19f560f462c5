/*
 * Holds the budgets list screen state; the defaults mean it is loading, with no error and no
 * budgets yet.
 */
package dev.raltazo.app.ui.screens.budgets

import dev.raltazo.app.data.api.models.BudgetSummary

data class BudgetsListUiState(
    val loading: Boolean = true,
    val error: String? = null,
    val budgets: List<BudgetSummary> = emptyList(),
)
