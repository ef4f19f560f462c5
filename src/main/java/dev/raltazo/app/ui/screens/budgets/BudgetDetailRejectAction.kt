/*
 * Wraps the view model's reject call as a no-argument function object.
 */
package dev.raltazo.app.ui.screens.budgets

internal class BudgetDetailRejectAction(
    private val viewModel: BudgetDetailViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.reject()
}
