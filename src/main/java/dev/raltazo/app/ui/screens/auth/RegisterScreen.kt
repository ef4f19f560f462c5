/*
 * Renders a sign-up form that collects an email, a password and its confirmation, and sends them
 * to an AuthViewModel built on the app repository. The typed text lives in composition state,
 * while loading, error and success messages come from the view model's state flow. Editing any
 * field clears the current error. Pressing the button passes all three values to register, and
 * once a success message is present the button is disabled and a link back to sign-in appears.
 */
package dev.raltazo.app.ui.screens.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.lifecycle.viewmodel.compose.viewModel
import dev.raltazo.app.data.AppContainer
import dev.raltazo.app.ui.components.GradientButton
import dev.raltazo.app.ui.components.InlineBanner
import dev.raltazo.app.ui.components.LvwsTextField
import dev.raltazo.app.ui.components.LvwsTopBar
import dev.raltazo.app.ui.theme.LvTextMuted

@Composable
fun RegisterScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // The factory is used only when no AuthViewModel exists yet for the current owner; after that,
    // viewModel() returns the same instance, so state survives recomposition.
    val viewModel: AuthViewModel = viewModel(
        factory = viewModelFactory {
            initializer { AuthViewModel(AppContainer.repository(context)) }
        },
    )
    // collectAsStateWithLifecycle collects only while the lifecycle is at least started, and each
    // new state emission recomposes the screen.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // The three field values stay local to the composable, and the view model sees them only when
    // the button is pressed, never per keystroke.
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var passwordConfirm by remember { mutableStateOf("") }

    Scaffold(topBar = { LvwsTopBar("Crear cuenta", onBack) }) { padding ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp, vertical = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            Text(
                "El registro está disponible solo para clientes ya invitados por Acme Digital. " +
                    "Usa el mismo correo con el que te contactamos para crear tu contraseña de acceso.",
                color = LvTextMuted,
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(bottom = 24.dp),
            )
            // Every field calls clearError on each change, so an error from the last attempt
            // disappears as soon as the user edits anything.
            LvwsTextField(
                value = email,
                onValueChange = {
                    email = it
                    viewModel.clearError()
                },
                label = "Correo electrónico",
                keyboardType = KeyboardType.Email,
            )
            Spacer(Modifier.height(16.dp))
            LvwsTextField(
                value = password,
                onValueChange = {
                    password = it
                    viewModel.clearError()
                },
                label = "Contraseña",
                isPassword = true,
                keyboardType = KeyboardType.Password,
            )
            Spacer(Modifier.height(16.dp))
            LvwsTextField(
                value = passwordConfirm,
                onValueChange = {
                    passwordConfirm = it
                    viewModel.clearError()
                },
                label = "Confirmar contraseña",
                isPassword = true,
                keyboardType = KeyboardType.Password,
            )
            // Error and success banners are independent, so both render if the state carries both;
            // the error banner gets false as its second argument and the success banner gets true.
            state.error?.let {
                InlineBanner(it, false)
            }
            state.successMessage?.let {
                InlineBanner(it, true)
            }
            Spacer(Modifier.height(24.dp))
            // The button's enabled flag depends only on successMessage, so after a successful
            // registration it cannot be pressed again for the rest of this view model's life.
            GradientButton(
                text = "Registrarme",
                onClick = { viewModel.register(email, password, passwordConfirm) },
                loading = state.loading,
                enabled = state.successMessage == null,
            )
            // The link appears only after success and calls the same onBack as the top bar, so
            // leaving this screen is the way back to sign-in.
            if (state.successMessage != null) {
                Spacer(Modifier.height(16.dp))
                TextButton(onClick = onBack) { Text("Ir a iniciar sesión") }
            }
        }
    }
}
