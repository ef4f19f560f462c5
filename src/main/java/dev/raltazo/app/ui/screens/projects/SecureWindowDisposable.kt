package dev.raltazo.app.ui.screens.projects

import android.view.Window
import android.view.WindowManager
import androidx.compose.runtime.DisposableEffectResult

class SecureWindowDisposable(
    private val window: Window?,
) : DisposableEffectResult {
    // Allows screenshots again once the secure screen leaves the composition.
    override fun dispose() {
        // A null window makes dispose a no-op, leaving the window flags untouched.
        this.window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

}
