/*
 * Shows a centered logo, title and spinner while an update check runs, then picks the next
 * destination. AppUpdateChecker's onReady sets a flag, and the effect keyed on that flag reads the
 * stored token and passes whether one is present to onNavigate. Because of this, navigation waits
 * until the check reports ready.
 */
package dev.raltazo.app.ui.screens.splash

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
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
import androidx.compose.ui.unit.dp
import dev.raltazo.app.R
import dev.raltazo.app.data.AppContainer
import dev.raltazo.app.ui.components.AppUpdateChecker
import dev.raltazo.app.ui.theme.LvCyan
import dev.raltazo.app.ui.theme.LvTextWhite

@Composable
fun SplashScreen(
    onNavigate: (loggedIn: Boolean) -> Unit
) {
    val context = LocalContext.current
    var updateReady by remember { mutableStateOf(false) }
    // Held in state, but only read right after it is set inside the effect.
    var loggedIn by remember { mutableStateOf(false) }

    // onReady only flips the flag; the token lookup and navigation run in the effect below.
    AppUpdateChecker(onReady = { updateReady = true })

    // Keyed on updateReady, so the first run sees false and returns at once. The effect relaunches
    // only when the flag changes to true, and repeat calls to onReady leave the key unchanged.
    LaunchedEffect(updateReady) {
        if (!updateReady) return@LaunchedEffect

        val tokenStore = AppContainer.tokenStore(context)
        val access = tokenStore.getTokenOrNull()
        // A null, empty or whitespace-only token counts as logged out, so "  " gives false.
        loggedIn = !access.isNullOrBlank()
        onNavigate(loggedIn)
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Image(
            painter = painterResource(id = R.drawable.logo_raltazo),
            contentDescription = "Acme Apps",
            modifier = Modifier.size(120.dp)
        )

        Text(
            text = "Acme Apps",
            color = LvTextWhite,
            style = MaterialTheme.typography.headlineMedium,
            modifier = Modifier.padding(top = 16.dp)
        )

        // The spinner is never hidden here; it stays until onNavigate moves away from this screen.
        CircularProgressIndicator(
            color = LvCyan,
            modifier = Modifier.padding(top = 32.dp)
        )
    }
}
