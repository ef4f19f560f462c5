/*
 * Wraps the view model's deposit-payment start as a no-argument function object.
 */
package dev.raltazo.app.ui.screens.budgets

internal class BudgetDetailStartDepositPaymentAction(
    private val viewModel: BudgetDetailViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.startDepositPayment()
}
