/*
 * Wraps the view model's load call as a no-argument function object.
 */
package dev.raltazo.app.ui.screens.budgets

internal class BudgetDetailLoadAction(
    private val viewModel: BudgetDetailViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.load()
}
