/*
 * Declares the fixed colours of the dark palette; RaltaZoTheme maps them into Material roles, and
 * screens also use them directly.
 */
package dev.raltazo.app.ui.theme

import androidx.compose.ui.graphics.Color

// Paleta oscura del área de clientes (la misma que el CSS de ContractBodySection).
val LvCyan = Color(0xFF00D4FF)
val LvGreen = Color(0xFF00D4AA)
val LvTextWhite = Color(0xFFF5F7FA)
val LvTextMuted = Color(0xFF9AA4B8)
val LvError = Color(0xFFFF6B6B)
val LvWarning = Color(0xFFFFB547)
val LvBackground = Color(0xFF0B0F1A)
val LvSurface = Color(0xFF161D2E)
