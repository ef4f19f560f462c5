/*
 * Asks for the tax ID that is needed before the contract can be reviewed, using a text field and a
 * save button. The field shows state.taxId, and edits go through TaxIdChange to updateTaxId. The
 * button goes through TaxIdSave to saveTaxId, and while savingTaxId is true it is disabled and
 * shows the saving label.
 */
package dev.raltazo.app.ui.screens.contracts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import dev.raltazo.app.ui.components.GradientButton
import dev.raltazo.app.ui.components.LvwsTextField
import dev.raltazo.app.ui.theme.LvCyan
import dev.raltazo.app.ui.theme.LvTextMuted

@Composable
internal fun ColumnScope.TaxIdSection(
    viewModel: ContractDetailViewModel,
    state: State<ContractDetailUiState>,
) {
    Column(
        modifier = Modifier.padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(
            text = "Identificación obligatoria",
            color = LvCyan,
            style = MaterialTheme.typography.titleMedium,
        )
        Text(
            text = "Antes de revisar y firmar el contrato debes indicar tu DNI, NIE o CIF. Se guardará en tu ficha de cliente.",
            color = LvTextMuted,
            style = MaterialTheme.typography.bodyMedium,
        )
        LvwsTextField(
            value = state.value.taxId,
            onValueChange = remember(viewModel) { TaxIdChange(viewModel) },
            label = "DNI / NIE / CIF",
        )
        GradientButton(
            text = if (state.value.savingTaxId) "Guardando…" else "Guardar e continuar",
            enabled = !state.value.savingTaxId,
            onClick = remember(viewModel) { TaxIdSave(viewModel) },
        )
    }
}
