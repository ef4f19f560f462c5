/*
 * Choice stored with the PDF bytes on a successful download, with two values.
 */
package dev.raltazo.app.ui.screens.invoices

enum class PdfAction {
    OPEN,
    SHARE,
}
