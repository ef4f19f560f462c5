/*
 * Wraps a ContractDetailViewModel so that calling it with a name forwards that name to
 * updateSignerName.
 */
package dev.raltazo.app.ui.screens.contracts

private class UpdateSignerNameReference(
    private val receiver: ContractDetailViewModel,
) : (String) -> Unit {
    override fun invoke(name: String) {
        receiver.updateSignerName(name)
    }
}
