/*
 * Shows the user's budgets as a list of cards under a heading. A BudgetsListViewModel, built from
 * the repository in AppContainer, supplies the state. The screen then chooses one of loading,
 * error, empty or list views from that state. Tapping a card passes the budget's token up through
 * onOpenBudget, which NavGraph turns into the detail route.
 */
package dev.raltazo.app.ui.screens.budgets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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
import dev.raltazo.app.data.api.models.BudgetSummary
import dev.raltazo.app.ui.components.EmptyState
import dev.raltazo.app.ui.components.ErrorView
import dev.raltazo.app.ui.components.LoadingView
import dev.raltazo.app.ui.components.LvwsCard
import dev.raltazo.app.ui.components.StatusBadge
import dev.raltazo.app.ui.components.budgetStatusTone
import dev.raltazo.app.ui.theme.LvCyan
import dev.raltazo.app.ui.theme.LvTextMuted
import dev.raltazo.app.ui.theme.LvTextWhite
import dev.raltazo.app.util.Formatters

@Composable
fun BudgetsListScreen(onOpenBudget: (String) -> Unit) {
    val context = LocalContext.current
    // The factory runs only when no ViewModel exists yet for this back stack entry. A return to
    // the screen reuses the existing instance and its loaded list.
    val vm: BudgetsListViewModel = viewModel(
        factory = viewModelFactory { initializer { BudgetsListViewModel(AppContainer.repository(context)) } }
    )
    val state by vm.state.collectAsStateWithLifecycle()

    Column(Modifier.fillMaxSize()) {
        Text(
            text = "Mis presupuestos",
            style = MaterialTheme.typography.headlineMedium,
            color = LvTextWhite,
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 16.dp)
        )
        // The checks run in order: loading takes priority over error, and error over empty. A
        // reload therefore shows the spinner, not the previous error.
        when {
            state.loading -> LoadingView()
            // The `?: ""` is there only to get a non-null String. Inside this branch the error is
            // already not null.
            state.error != null -> ErrorView(state.error ?: "", onRetry = vm::load)
            // The empty state appears only after a successful load that returned no budgets.
            state.budgets.isEmpty() -> EmptyState(
                title = "No tienes presupuestos",
                message = "Cuando te enviemos un presupuesto, aparecerá aquí."
            )
            else -> LazyColumn(
                contentPadding = PaddingValues(horizontal = 20.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Items are keyed by id, so Compose keeps each row's state tied to its budget when
                // the list changes.
                items(state.budgets, key = { it.id }) { budget ->
                    BudgetListItem(budget, onClick = { onOpenBudget(budget.token) })
                }
                // A single extra item placed after the last budget.
                item(content = budgetsListSpacerItem)
            }
        }
    }
}

@Composable
private fun BudgetListItem(budget: BudgetSummary, onClick: () -> Unit) {
    LvwsCard(onClick = onClick) {
        Column(Modifier.fillMaxWidth().padding(16.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // weight(1f) gives the text column the remaining width, so the status badge keeps
                // its natural size on the right.
                Column(Modifier.weight(1f).padding(end = 8.dp)) {
                    Text(budget.budget_number ?: "Presupuesto", color = LvCyan, style = MaterialTheme.typography.titleMedium)
                    Text(budget.title.orEmpty(), color = LvTextWhite, style = MaterialTheme.typography.bodyMedium)
                }
                // The server's status_label is used when present. Otherwise Formatters builds a
                // label from status. The tone always comes from the raw status.
                StatusBadge(budget.status_label ?: Formatters.budgetStatusLabel(budget.status), budgetStatusTone(budget.status))
            }
            Text(
                Formatters.eur(budget.total),
                color = LvTextWhite,
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.padding(top = 8.dp)
            )
            // Both dates go through Formatters.date and share one muted line.
            Text(
                "Creado: ${Formatters.date(budget.created_at)} · Válido hasta: ${Formatters.date(budget.valid_until)}",
                color = LvTextMuted,
                style = MaterialTheme.typography.labelSmall,
                modifier = Modifier.padding(top = 4.dp)
            )
        }
    }
}
