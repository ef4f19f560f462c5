/*
 * Builds the client home screen from the state of a HomeViewModel, which is created through a
 * factory that hands it the app repository. The state drives an account block (loading
 * placeholder, error with retry, or the client's details) and a support card that opens a mail app
 * addressed to the support email. A two-column grid of four quick links calls the navigation
 * lambdas the caller passes in. QuickLinkCard draws one link tile and InfoRow one label and value
 * pair.
 */
package dev.raltazo.app.ui.screens.home

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import dev.raltazo.app.R
import dev.raltazo.app.data.AppContainer
import dev.raltazo.app.ui.components.ErrorView
import dev.raltazo.app.ui.components.LoadingView
import dev.raltazo.app.ui.components.LvwsCard
import dev.raltazo.app.ui.theme.LvCyan
import dev.raltazo.app.ui.theme.LvGreen
import dev.raltazo.app.ui.theme.LvTextMuted
import dev.raltazo.app.ui.theme.LvTextWhite
import dev.raltazo.app.util.Formatters

@Composable
fun HomeScreen(
    onNavigateProjects: () -> Unit,
    onNavigateBudgets: () -> Unit,
    onNavigateInvoices: () -> Unit,
    onNavigateSettings: () -> Unit
) {
    val context = LocalContext.current
    // viewModel returns the instance already kept for the current owner, so the initializer and
    // its repository lookup run only when none exists yet, not on every recomposition.
    val vm: HomeViewModel = viewModel(
        factory = viewModelFactory {
            initializer { HomeViewModel(AppContainer.repository(context)) }
        }
    )
    // Collection stops while the lifecycle is below STARTED, and each new state value triggers
    // recomposition of the reads below.
    val state by vm.state.collectAsStateWithLifecycle()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(20.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Image(
                painter = painterResource(R.drawable.logo_raltazo),
                contentDescription = null,
                modifier = Modifier.size(44.dp)
            )
            Spacer(Modifier.width(12.dp))
            Column {
                Text("Brightpath", color = LvTextWhite, style = MaterialTheme.typography.titleLarge)
                Text("Área de clientes", color = LvTextMuted, style = MaterialTheme.typography.bodyMedium)
            }
        }
        Spacer(Modifier.height(24.dp))

        // While loading, or after a failed load, only the account block is swapped for a
        // placeholder or the error with a retry; the quick links and support card stay usable.
        if (state.loading) {
            LoadingView(Modifier.height(160.dp))
        } else if (state.error != null) {
            // A smart cast cannot pass through the delegated state property, so the elvis is
            // needed only to satisfy the String type after the null check above.
            ErrorView(state.error ?: "", onRetry = vm::load)
        } else {
            val name = state.client?.name?.takeIf { it.isNotBlank() } ?: state.client?.email ?: "cliente"
            Text("Hola, $name 👋", color = LvTextWhite, style = MaterialTheme.typography.headlineMedium)
            Spacer(Modifier.height(16.dp))
            LvwsCard {
                Column(Modifier.padding(16.dp)) {
                    Text("Tu cuenta", color = LvCyan, style = MaterialTheme.typography.titleMedium)
                    Spacer(Modifier.height(8.dp))
                    InfoRow("Correo", state.client?.email ?: "—")
                    // Only the exact status "active" is translated. Any other value, such as
                    // "paused", is shown as stored, and a null client or status shows a dash.
                    InfoRow("Estado", if (state.client?.status == "active") "Activa" else (state.client?.status ?: "—"))
                    InfoRow("Cliente desde", Formatters.date(state.client?.created_at))
                }
            }
        }

        Spacer(Modifier.height(24.dp))
        Text("Accesos rápidos", color = LvTextWhite, style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(12.dp))

        // The list order sets the grid order, filled row by row: Proyectos and Presupuestos on the
        // first row, Facturas and Ajustes on the second.
        val links = listOf(
            QuickLink("Proyectos", Icons.Filled.Folder, onNavigateProjects),
            QuickLink("Presupuestos", Icons.Filled.Description, onNavigateBudgets),
            QuickLink("Facturas", Icons.Filled.ReceiptLong, onNavigateInvoices),
            QuickLink("Ajustes", Icons.Filled.Settings, onNavigateSettings)
        )
        // A lazy grid inside a vertically scrolling Column must have a bounded height, or layout
        // fails on infinite constraints. The 180 dp has to hold two rows plus the 12 dp gap, so
        // adding links or taller tiles means raising it.
        LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            modifier = Modifier.height(180.dp),
            contentPadding = PaddingValues(0.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Items are addressed by index into the list, and each tile gets its own lambda from
            // the matching QuickLink.
            items(links.size) { idx -> QuickLinkCard(links[idx]) }
        }

        Spacer(Modifier.height(24.dp))
        LvwsCard(onClick = {
            val intent = Intent(Intent.ACTION_SENDTO).apply {
                // The address is read from state when tapped, so it uses the current value.
                // ACTION_SENDTO with a mailto URI is only offered to apps that handle mail; with
                // none installed, a toast says so.
                data = Uri.parse("mailto:${state.supportEmail}")
                // The subject extra is a hint, and the mail app that handles the intent may ignore
                // it.
                putExtra(Intent.EXTRA_SUBJECT, "Soporte Brightpath")
            }
            try {
                context.startActivity(intent)
            } catch (_: ActivityNotFoundException) {
                Toast.makeText(context, "No hay ninguna app de correo instalada", Toast.LENGTH_LONG).show()
            }
        }) {
            Row(
                Modifier.fillMaxWidth().padding(16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(Icons.Filled.Email, contentDescription = null, tint = LvGreen)
                Column {
                    Text("¿Necesitas ayuda?", color = LvTextWhite, style = MaterialTheme.typography.titleMedium)
                    // This text and the mailto address both read supportEmail, so the address
                    // shown matches the one the tap sends to.
                    Text(state.supportEmail, color = LvTextMuted, style = MaterialTheme.typography.bodyMedium)
                }
            }
        }
    }
}

/**
 * Because the class holds a lambda, equality between two links compares the lambda references as
 * well as the label and icon.
 */
private data class QuickLink(val label: String, val icon: ImageVector, val onClick: () -> Unit)

@Composable
private fun QuickLinkCard(link: QuickLink) {
    /**
     * The whole tile is the click target, so tapping the icon or the label both fire the link's
     * lambda.
     */
    LvwsCard(onClick = link.onClick) {
        Column(
            Modifier.fillMaxWidth().padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // A null description leaves the visible label below as the only text for the tile.
            Icon(link.icon, contentDescription = null, tint = LvCyan, modifier = Modifier.size(28.dp))
            Spacer(Modifier.height(8.dp))
            Text(link.label, color = LvTextWhite, style = MaterialTheme.typography.labelLarge)
        }
    }
}

@Composable
private fun InfoRow(label: String, value: String) {
    // SpaceBetween keeps the label at the start edge and the value at the end edge, whatever the
    // length of each.
    Row(
        Modifier.fillMaxWidth().padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(label, color = LvTextMuted, style = MaterialTheme.typography.bodyMedium)
        Text(value, color = LvTextWhite, style = MaterialTheme.typography.bodyMedium)
    }
}
