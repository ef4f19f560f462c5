/*
 * Provides two composable lambdas that draw white filled icons, one for downloading a PDF and one
 * for sharing it, each with its own accessibility description.
 */
package dev.raltazo.app.ui.screens.budgets

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import dev.raltazo.app.ui.theme.LvTextWhite

/**
 * Kept as a value rather than a function, so it can be handed directly wherever a composable icon
 * lambda is expected.
 */
internal val pdfDownloadIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.PictureAsPdf,
        contentDescription = "Descargar PDF",
        tint = LvTextWhite,
    )
}

internal val pdfShareIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Share,
        contentDescription = "Compartir PDF",
        tint = LvTextWhite,
    )
}
