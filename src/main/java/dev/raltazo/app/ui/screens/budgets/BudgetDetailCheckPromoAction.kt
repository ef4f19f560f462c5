/*
 * Wraps the view model's promo-code check as a no-argument function object.
 */
package dev.raltazo.app.ui.screens.budgets

internal class BudgetDetailCheckPromoAction(
    private val viewModel: BudgetDetailViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.checkPromoCode()
}
