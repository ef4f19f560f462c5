/*
 * A function object that passes each typed tax ID string to viewModel.updateTaxId.
 */
package dev.raltazo.app.ui.screens.contracts

internal class TaxIdChange(
    private val viewModel: ContractDetailViewModel,
) : (String) -> Unit {
    override fun invoke(taxId: String) {
        viewModel.updateTaxId(taxId)
    }
}
