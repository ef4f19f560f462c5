/*
 * Wraps viewModel.selectPm as a one-String function, passing pmId through unchanged.
 */
package dev.raltazo.app.ui.screens.maintenance

internal class SelectPmAction(private val viewModel: MaintenanceViewModel) : (String) -> Unit {
    override fun invoke(pmId: String) {
        viewModel.selectPm(pmId)
    }
}
