/*
 * Forwards each promo-code text change to the view model as a String-taking function.
 */
package dev.raltazo.app.ui.screens.budgets

internal class BudgetDetailPromoCodeChangeAction(
    private val viewModel: BudgetDetailViewModel,
) : (String) -> Unit {
    override fun invoke(promoCode: String) = viewModel.onPromoCodeChange(promoCode)
}
