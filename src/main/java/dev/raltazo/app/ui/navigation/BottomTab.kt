package dev.raltazo.app.ui.navigation

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Private to this file, so other files cannot reference it.
 */
private data class BottomTab(val route: String, val label: String, val icon: ImageVector)
