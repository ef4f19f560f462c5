package dev.raltazo.app.ui.screens.home

import androidx.compose.ui.graphics.vector.ImageVector

/** Schnell-Verknüpfung mit Beschriftung, Icon und Klick-Aktion. */
private data class QuickLink(
    val label: String,
    val icon: ImageVector,
    val onClick: () -> Unit,
)
