/*
 * Shows a list of contracts from ContractsViewModel state and lets each row open the contract or
 * fetch its PDF to open or share. The screen reads one state flow and picks a loading, error,
 * empty or list view from it. When the state holds PDF bytes, an action and a file name together,
 * a LaunchedEffect passes them to PdfUtil and then calls clearPdfBytes. Whether onBack is given
 * decides if the title sits in a top bar with back navigation or in an inline heading.
 */
package dev.raltazo.app.ui.screens.contracts

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import dev.raltazo.app.data.AppContainer
import dev.raltazo.app.data.api.models.Contract
import dev.raltazo.app.ui.components.ErrorView
import dev.raltazo.app.ui.components.EmptyState
import dev.raltazo.app.ui.components.LoadingView
import dev.raltazo.app.ui.components.LvwsCard
import dev.raltazo.app.ui.components.LvwsTopBar
import dev.raltazo.app.ui.components.StatusBadge
import dev.raltazo.app.ui.components.contractStatusLabel
import dev.raltazo.app.ui.components.contractStatusTone
import dev.raltazo.app.ui.theme.LvCyan
import dev.raltazo.app.ui.theme.LvTextMuted
import dev.raltazo.app.ui.theme.LvTextWhite
import dev.raltazo.app.util.Formatters
import dev.raltazo.app.util.PdfUtil

@Composable
fun ContractsListScreen(
  onOpenContract: (Int) -> Unit,
  onBack: (() -> Unit)? = null
) {
  val context = LocalContext.current
  // The factory builds the view model from the repository AppContainer gives for this context;
  // viewModel reuses a stored instance for the same owner, so the initializer runs only when none
  // exists yet.
  val vm: ContractsViewModel = viewModel(
    factory = viewModelFactory {
      initializer { ContractsViewModel(AppContainer.repository(context)) }
    }
  )
  val state by vm.state.collectAsStateWithLifecycle()

  // Keyed on bytes and action only, so a change to pdfFileName alone does not restart the effect;
  // if any of the three values is null the effect returns without acting, so all three must be set
  // for a PDF to be handled.
  LaunchedEffect(state.pdfBytes, state.pdfAction) {
    val bytes = state.pdfBytes ?: return@LaunchedEffect
    val action = state.pdfAction ?: return@LaunchedEffect
    val fileName = state.pdfFileName ?: return@LaunchedEffect
 
    when (action) {
      ContractPdfAction.OPEN -> PdfUtil.openPdf(context, fileName, bytes)
      ContractPdfAction.SHARE -> PdfUtil.sharePdf(context, fileName, bytes)
    }
 
    // Runs only after the PdfUtil call returns, so if that call throws, clearPdfBytes is not
    // reached.
    vm.clearPdfBytes()
  }

  Scaffold(topBar = {
    if (onBack != null) LvwsTopBar("Mis contratos", onBack)
  }) { padding ->
    Column(Modifier.fillMaxSize().padding(padding)) {
      // Without a back handler the top bar is empty, so the title is drawn here instead.
      if (onBack == null) {
        Text(
          "Mis contratos",
          color = LvTextWhite,
          style = MaterialTheme.typography.headlineMedium,
          modifier = Modifier.padding(horizontal = 20.dp, vertical = 16.dp)
        )
      }
 
      // The PDF error is drawn above the main content whatever the load state, so it can show next
      // to the spinner, the error view, the empty state or the list.
      if (state.pdfError != null) {
        Text(
          state.pdfError ?: "",
          color = MaterialTheme.colorScheme.error,
          style = MaterialTheme.typography.bodySmall,
          modifier = Modifier.padding(horizontal = 20.dp)
        )
      }

      when {
        // Branch order sets priority: loading wins over error and error wins over an empty list,
        // so loading true with an error set shows only the spinner.
        state.loading -> LoadingView()
        // Retry calls vm.load again, and the result arrives through the same state flow.
        state.error != null -> ErrorView(message = state.error ?: "", onRetry = vm::load)
        state.contracts.isEmpty() -> EmptyState(
          title = "No tienes contratos",
          message = "Cuando te envíen un contrato para firmar, aparecerá aquí."
        )
        else -> {
          LazyColumn(
            contentPadding = PaddingValues(horizontal = 20.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
          ) {
            // Rows are keyed by contract id so Compose keeps each row tied to its contract when
            // the list changes, and LazyColumn throws if two contracts share an id; only the row
            // whose id equals downloadingId shows a spinner.
            items(state.contracts, key = { it.id }) { contract ->
              ContractListItem(
                contract = contract,
                downloading = state.downloadingId == contract.id,
                onOpen = { onOpenContract(contract.id) },
                onOpenPdf = { vm.downloadPdf(contract, ContractPdfAction.OPEN) },
                onSharePdf = { vm.downloadPdf(contract, ContractPdfAction.SHARE) }
              )
            }
            // Adds room after the last card on top of the vertical content padding.
            item { Spacer(Modifier.height(12.dp)) }
          }
        }
      }
    }
  }
}

/**
 * Draws one card per contract: a tap on the card body calls onOpen, while the two icon buttons
 * handle their own taps, so pressing them fires only the PDF callbacks.
 */
@Composable
private fun ContractListItem(
  contract: Contract,
  downloading: Boolean,
  onOpen: () -> Unit,
  onOpenPdf: () -> Unit,
  onSharePdf: () -> Unit
) {
  LvwsCard {
    Column(Modifier.fillMaxWidth().clickable(onClick = onOpen).padding(16.dp)) {
      Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
      ) {
        Column(modifier = Modifier.weight(1f)) {
          // Falls back to "Contrato" when the number is null; the title below falls back to an
          // empty string.
          Text(
            contract.contract_number ?: "Contrato",
            color = LvCyan,
            style = MaterialTheme.typography.titleMedium
          )
          Text(
            contract.title ?: "",
            color = LvTextWhite,
            style = MaterialTheme.typography.bodyMedium
          )
        }
        StatusBadge(text = contractStatusLabel(contract.status), tone = contractStatusTone(contract.status))
      }
      Spacer(Modifier.height(8.dp))
      Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
      ) {
        Text(
          text = Formatters.date(contract.created_at),
          color = LvTextMuted,
          style = MaterialTheme.typography.labelSmall
        )

        // While this row is downloading, the spinner replaces both buttons, so this row offers no
        // second open or share until downloadingId changes.
        if (downloading) {
          CircularProgressIndicator(
            modifier = Modifier.height(20.dp),
            color = LvCyan,
            strokeWidth = 2.dp
          )
        } else {
          Row {
            IconButton(onClick = onOpenPdf) {
              Icon(
                imageVector = Icons.Default.PictureAsPdf,
                contentDescription = "Abrir PDF",
                tint = LvTextMuted
              )
            }
            IconButton(onClick = onSharePdf) {
              Icon(
                imageVector = Icons.Default.Share,
                contentDescription = "Compartir PDF",
                tint = LvTextMuted
              )
            }
          }
        }
      }
    }
  }
}
