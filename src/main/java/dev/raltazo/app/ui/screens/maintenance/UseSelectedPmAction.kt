/*
 * Wraps viewModel.useSelectedPm as a no-argument function; invoking it forwards the call.
 */
package dev.raltazo.app.ui.screens.maintenance

internal class UseSelectedPmAction(private val viewModel: MaintenanceViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.useSelectedPm()
    }
}
