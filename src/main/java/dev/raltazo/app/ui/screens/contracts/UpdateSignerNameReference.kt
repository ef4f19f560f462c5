package dev.raltazo.app.ui.screens.contracts

/**
 * Lets receiver.updateSignerName be passed wherever a (String) -> Unit is expected.
 */
private class UpdateSignerNameReference(
    private val receiver: ContractDetailViewModel,
) : Function1<String, Unit> {
    override fun invoke(p1: String) {
        receiver.updateSignerName(p1)
    }
}
