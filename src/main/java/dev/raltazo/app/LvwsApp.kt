package dev.raltazo.app

import androidx.compose.runtime.Composable
import dev.raltazo.app.ui.theme.RaltaZoTheme

/**
 * Root composable: every screen in NavGraph renders inside RaltaZoTheme.
 */
@Composable
fun LvwsApp() {
    RaltaZoTheme {
        NavGraph()
    }
}
