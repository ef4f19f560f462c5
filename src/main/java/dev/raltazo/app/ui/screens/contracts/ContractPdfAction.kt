/*
 * Names the two uses a downloaded contract PDF is tagged with.
 */
package dev.raltazo.app.ui.screens.contracts

enum class ContractPdfAction { OPEN, SHARE }
