/*
 * Shows the user's assigned projects as a list of clickable cards and reports the tapped project's
 * id to the caller through onOpenProject. The screen builds its view model from the app repository
 * and collects the view model's state. It then shows exactly one of four views: a loading view, an
 * error view with retry, an empty message, or the project list. Each card shows the project's name
 * and a status badge, and can add a description, an "in progress" line and a pending-payment
 * label.
 */
package dev.raltazo.app.ui.screens.projects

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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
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
import dev.raltazo.app.data.api.models.Project
import dev.raltazo.app.ui.components.EmptyState
import dev.raltazo.app.ui.components.ErrorView
import dev.raltazo.app.ui.components.LoadingView
import dev.raltazo.app.ui.components.LvwsCard
import dev.raltazo.app.ui.components.StatusBadge
import dev.raltazo.app.ui.components.projectStatusTone
import dev.raltazo.app.ui.theme.LvCyan
import dev.raltazo.app.ui.theme.LvGreen
import dev.raltazo.app.ui.theme.LvTextMuted
import dev.raltazo.app.ui.theme.LvTextWhite
import dev.raltazo.app.util.Formatters

@Composable
fun ProjectsListScreen(onOpenProject: (Int) -> Unit) {
    // The context is read here because the view model's initializer needs it to reach the
    // repository.
    val context = LocalContext.current
    // The factory's initializer runs only when no view model of this type is already stored for
    // the current owner, so the repository is looked up once rather than on every recomposition.
    val vm: ProjectsListViewModel = viewModel(
        factory = viewModelFactory {
            initializer { ProjectsListViewModel(AppContainer.repository(context)) }
        }
    )
    // Collection pauses while the lifecycle is below STARTED, and each new state value triggers
    // recomposition through the delegate.
    val state by vm.state.collectAsStateWithLifecycle()

    Scaffold { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
        ) {
            Text(
                text = "Mis proyectos",
                style = MaterialTheme.typography.headlineMedium,
                color = LvTextWhite,
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 16.dp)
            )

            // Branch order sets priority: loading beats error, and error beats empty. For example,
            // loading=true with an error set still shows the spinner.
            when {
                state.loading -> LoadingView()
                // The elvis gives ErrorView a non-null String, and retry calls the view model's
                // load again.
                state.error != null -> ErrorView(state.error ?: "", onRetry = vm::load)
                state.projects.isEmpty() -> EmptyState(
                    title = "No tienes proyectos asignados",
                    message = "Cuando se te asignen proyectos, aparecerán aquí."
                )
                else -> LazyColumn(
                    contentPadding = PaddingValues(horizontal = 20.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Keying by id keeps each item's identity when the list changes; LazyColumn
                    // requires these keys to be unique.
                    items(state.projects, key = { it.id }) { project ->
                        ProjectListItem(project, onClick = { onOpenProject(project.id) })
                    }
                    // The trailing spacer leaves room below the last card.
                    item { Spacer(Modifier.height(24.dp)) }
                }
            }
        }
    }
}

@Composable
private fun ProjectListItem(project: Project, onClick: () -> Unit) {
    // The whole card is the click target for opening the project.
    LvwsCard(onClick = onClick) {
        Column(Modifier.fillMaxWidth().padding(16.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // weight(1f) lets the name take the leftover width, so the badge keeps its natural
                // size at the right edge and long names wrap instead.
                Text(
                    project.name,
                    style = MaterialTheme.typography.titleMedium,
                    color = LvTextWhite,
                    modifier = Modifier.weight(1f).padding(end = 8.dp)
                )
                // Both the label and the colour tone come from the same status value.
                StatusBadge(
                    text = Formatters.projectStatusLabel(project.status),
                    tone = projectStatusTone(project.status)
                )
            }

            // A null, empty or whitespace-only description hides this line entirely.
            if (!project.description.isNullOrBlank()) {
                Text(
                    project.description,
                    style = MaterialTheme.typography.bodyMedium,
                    color = LvTextMuted,
                    maxLines = 2,
                    modifier = Modifier.padding(top = 6.dp)
                )
            }

            // "En curso" indicator — icon plus text.
            if (project.is_working) {
                // With current_task "Pintar" the label reads "En curso: Pintar"; if current_task
                // is null or blank, it reads just "En curso".
                Row(
                    modifier = Modifier.padding(top = 10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text("🟢", modifier = Modifier.padding(end = 6.dp))
                    Text(
                        "En curso" + (project.current_task?.takeIf { it.isNotBlank() }?.let { ": $it" } ?: ""),
                        style = MaterialTheme.typography.labelLarge,
                        color = LvGreen
                    )
                }
            }

            // The label appears only when can_pay_final is true, and it has no action of its own.
            if (project.can_pay_final) {
                Text(
                    "Pago pendiente",
                    style = MaterialTheme.typography.labelLarge,
                    color = LvCyan,
                    modifier = Modifier.padding(top = 8.dp)
                )
            }
        }
    }
}
