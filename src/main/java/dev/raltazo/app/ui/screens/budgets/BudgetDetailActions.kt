/*
 * Supplies two icon buttons that both request the budget PDF from the view model, differing only
 * in the PdfAction they pass.
 */
package dev.raltazo.app.ui.screens.budgets

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/**
 * Emits the buttons with no wrapping layout, so the calling composable decides how they are
 * arranged.
 */
@Composable
internal fun BudgetDetailActions(viewModel: BudgetDetailViewModel) {
    IconButton(onClick = { viewModel.downloadPdf(PdfAction.OPEN) }) {
        Icon(Icons.Default.Visibility, contentDescription = "Ver PDF")
    }
    IconButton(onClick = { viewModel.downloadPdf(PdfAction.SHARE) }) {
        Icon(Icons.Default.Share, contentDescription = "Compartir PDF")
    }
}
