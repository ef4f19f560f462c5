/*
 * Wraps viewModel.loadStatus as a no-argument function; invoking it forwards the call.
 */
package dev.raltazo.app.ui.screens.maintenance

internal class LoadStatusAction(private val viewModel: MaintenanceViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.loadStatus()
    }
}
