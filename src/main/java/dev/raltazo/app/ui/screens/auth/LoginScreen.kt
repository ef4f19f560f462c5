/*
 * Builds the customer login form and connects it to an AuthViewModel. The email and password text
 * lives in local Compose state and is only handed to the view model when the button calls login.
 * The view model's state flows back to drive the error banner and the button's loading flag. When
 * that state reports loggedIn, the screen calls onLoggedIn, so navigation away from the form is
 * left to the caller.
 */
package dev.raltazo.app.ui.screens.auth

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import dev.raltazo.app.R
import dev.raltazo.app.data.AppContainer
import dev.raltazo.app.ui.components.GradientButton
import dev.raltazo.app.ui.components.InlineBanner
import dev.raltazo.app.ui.components.LvwsTextField
import dev.raltazo.app.ui.theme.LvTextMuted
import dev.raltazo.app.ui.theme.LvTextWhite

@Composable
fun LoginScreen(
    onLoggedIn: () -> Unit,
    onGoRegister: () -> Unit,
) {
    val context = LocalContext.current
    // The factory builds the view model from AppContainer.repository(context), but it only runs
    // when the owner has no AuthViewModel yet; later recompositions get the same instance back.
    val model: AuthViewModel = viewModel(
        factory = viewModelFactory { initializer { AuthViewModel(AppContainer.repository(context)) } }
    )
    // Collection pauses while the lifecycle is below STARTED, and each new state value recomposes
    // the screen.
    val state by model.state.collectAsStateWithLifecycle()
    // These fields use remember rather than rememberSaveable, so the typed text is lost if the
    // activity is recreated.
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }

    // The effect is keyed on loggedIn, so it reruns only when the flag changes. If the screen
    // re-enters composition while the flag is still true, onLoggedIn fires again.
    LaunchedEffect(state.loggedIn) { if (state.loggedIn) onLoggedIn() }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 28.dp, vertical = 48.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Logo estático.
        Image(
            painter = painterResource(R.drawable.logo_raltazo),
            contentDescription = "Acme Digital",
            modifier = Modifier.size(96.dp),
        )
        Text(
            "Acme Digital",
            style = MaterialTheme.typography.headlineMedium,
            color = LvTextWhite,
            modifier = Modifier.padding(top = 12.dp),
        )
        Text(
            "Área de clientes",
            style = MaterialTheme.typography.bodyMedium,
            color = LvTextMuted,
            modifier = Modifier.padding(top = 4.dp, bottom = 32.dp),
        )

        // Every keystroke also calls clearError, so a shown error banner goes away as soon as the
        // user edits either field.
        LvwsTextField(
            value = email,
            onValueChange = { email = it; model.clearError() },
            label = "Correo electrónico",
            keyboardType = KeyboardType.Email,
        )
        Spacer(Modifier.height(16.dp))
        LvwsTextField(
            value = password,
            onValueChange = { password = it; model.clearError() },
            label = "Contraseña",
            keyboardType = KeyboardType.Password,
            isPassword = true,
        )

        // The banner is composed only while state.error is non-null.
        state.error?.let {
            InlineBanner(it, false)
        }

        Spacer(Modifier.height(24.dp))
        // The click lambda reads email and password at tap time and sends them unvalidated,
        // including when they are empty.
        GradientButton(
            text = "Iniciar sesión",
            loading = state.loading,
            onClick = { model.login(email, password) },
        )

        Spacer(Modifier.height(20.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("¿No tienes cuenta?", color = LvTextMuted, style = MaterialTheme.typography.bodyMedium)
            // Moving to registration is delegated entirely to the caller through onGoRegister.
            TextButton(onClick = onGoRegister) { Text("Crear cuenta") }
        }

        Spacer(Modifier.height(24.dp))
        // The note is static text and does not depend on any view-model state.
        Text(
            "El registro es solo para clientes invitados por Acme Digital. " +
                "Si ya te hemos creado una cuenta, regístrate con el mismo correo " +
                "para establecer tu contraseña.",
            color = LvTextMuted,
            style = MaterialTheme.typography.labelSmall,
            textAlign = TextAlign.Center,
        )
    }
}
