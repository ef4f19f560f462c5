package dev.raltazo.app.ui.screens.projects

import androidx.compose.runtime.Composer
import coil.ImageLoader

/**
 * Holds every argument of one renderProjectDetail call so the same call can be repeated with a
 * fresh composer; changed and default are passed through unchanged.
 */
class ProjectDetailLambda10(
    private val state: ProjectDetailUiState,
    private val imageLoader: ImageLoader,
    private val mediaUrl: (Int, Boolean) -> String,
    private val onPromoCodeChange: (String) -> Unit,
    private val onCheckPromoCode: () -> Unit,
    private val onStartFinalPayment: () -> Unit,
    private val onOpenUrl: (String) -> Unit,
    private val onClearPaymentSuccess: () -> Unit,
    private val onDownloadDelivery: () -> Unit,
    private val onToggleMediaExpanded: (Int) -> Unit,
    private val onDownloadMedia: (Int, String) -> Unit,
    private val changed: Int,
    private val default: Int,
) : Function2<Composer?, Int, Unit> {
    // Re-renders the project detail content with the captured arguments.
    override fun invoke(c: Composer?, f: Int) {
        // Argument order must match renderProjectDetail's parameter list exactly.
        renderProjectDetail(state, imageLoader, mediaUrl, onPromoCodeChange, onCheckPromoCode, onStartFinalPayment, onOpenUrl, onClearPaymentSuccess, onDownloadDelivery, onToggleMediaExpanded, onDownloadMedia, changed, default, c, f)
    }

}
