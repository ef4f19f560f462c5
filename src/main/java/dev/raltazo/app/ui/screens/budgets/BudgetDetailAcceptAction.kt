/*
 * Wraps the view model's accept call as a no-argument function object.
 */
package dev.raltazo.app.ui.screens.budgets

internal class BudgetDetailAcceptAction(
    private val viewModel: BudgetDetailViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.accept()
}
