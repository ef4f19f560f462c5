/*
 * Lists the two actions for a PDF, opening or sharing, as distinct choices.
 */
package dev.raltazo.app.ui.screens.budgets

enum class PdfAction { OPEN, SHARE }
