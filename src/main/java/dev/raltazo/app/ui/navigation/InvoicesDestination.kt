package dev.raltazo.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import dev.raltazo.app.ui.screens.invoices.InvoicesListScreen

/** Contenido del destino de facturas. */
internal val invoicesDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    InvoicesListScreen()
}
