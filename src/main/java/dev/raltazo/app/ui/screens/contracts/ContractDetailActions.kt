/*
 * Chooses the top-bar actions for the contract detail screen from the current UI state. While a
 * PDF is loading it shows a small spinner. Otherwise it shows open and share buttons, but only
 * when a contract is loaded and no tax ID is still needed. Both buttons call downloadPdf and
 * differ only in the action they pass.
 */
package dev.raltazo.app.ui.screens.contracts

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import dev.raltazo.app.ui.theme.LvCyan

@Composable
internal fun ContractDetailActions(
    viewModel: ContractDetailViewModel,
    state: State<ContractDetailUiState>,
) {
    // The loading check comes first, so the spinner replaces both buttons even when a contract is
    // present. With no contract, or with needsTaxId true, nothing is shown.
    when {
        state.value.isPdfLoading -> CircularProgressIndicator(
            modifier = Modifier.padding(end = 12.dp).height(20.dp),
            strokeWidth = 2.dp,
            color = LvCyan,
        )
        state.value.contract != null && !state.value.needsTaxId -> {
            IconButton(onClick = { viewModel.downloadPdf(ContractPdfAction.OPEN) }) {
                Icon(Icons.Default.Description, contentDescription = "Ver PDF")
            }
            IconButton(onClick = { viewModel.downloadPdf(ContractPdfAction.SHARE) }) {
                Icon(Icons.Default.Share, contentDescription = "Compartir PDF")
            }
        }
    }
}
