/*
 * A no-argument function object that calls viewModel.saveTaxId.
 */
package dev.raltazo.app.ui.screens.contracts

internal class TaxIdSave(
    private val viewModel: ContractDetailViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.saveTaxId()
    }
}
