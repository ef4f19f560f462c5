/*
 * Wraps content in MaterialTheme with a colour scheme built from the palette constants, so
 * Material components pick these colours up without being passed them.
 */
package dev.raltazo.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

@Composable
fun RaltaZoTheme(content: @Composable () -> Unit) {
    // The scheme is always the dark one, whatever the system setting. surfaceVariant reuses the
    // surface colour, with muted text on it.
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = LvCyan,
            onPrimary = LvBackground,
            secondary = LvGreen,
            onSecondary = LvBackground,
            background = LvBackground,
            onBackground = LvTextWhite,
            surface = LvSurface,
            onSurface = LvTextWhite,
            surfaceVariant = LvSurface,
            onSurfaceVariant = LvTextMuted,
            error = LvError,
        ),
        content = content,
    )
}
