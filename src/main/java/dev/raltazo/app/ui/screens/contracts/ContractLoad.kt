/*
 * Wraps viewModel.load as a no-argument function object.
 */
package dev.raltazo.app.ui.screens.contracts

internal class ContractLoad(
    private val viewModel: ContractDetailViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.load()
    }
}
