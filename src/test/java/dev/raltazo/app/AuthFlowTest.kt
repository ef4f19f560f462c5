/*
 * Runs login, registration and token handling end to end. Each test launches MainActivity through
 * AppRule against a freshly seeded store, fills fields found by their visible labels and waits for
 * screen text. It then checks the server store and the token the app saved. The refresh test calls
 * the repository directly, without UI.
 */
package dev.raltazo.app

import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import dev.raltazo.app.data.AppContainer
import dev.raltazo.app.data.repository.ApiResult
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Start, log in, register, session end and token refresh against the server replacement. */
@RunWith(RobolectricTestRunner::class)
class AuthFlowTest {
    @get:Rule val app = AppRule()
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Waits first because at start the app chooses between login and Home, and the fields do not
     * exist until login is shown.
     */
    private fun logIn(email: String, password: String) {
        compose.waitForText("Iniciar sesión")
        compose.onNodeWithText("Correo electrónico").performTextInput(email)
        compose.onNodeWithText("Contraseña").performTextInput(password)
        compose.onNodeWithText("Iniciar sesión").performClick()
    }

    @Test fun aStoredTokenStartsOnHome() {
        app.startSignedIn(compose)
    }

    @Test fun theSeededAccountLogsInAndTheTokenIsStored() {
        app.launch()
        logIn("lucia@cliente.example", "Cliente2026!")
        compose.waitForText("Hola, Lucía Romero 👋")
        // The stored token must be one the server store knows and maps to 1, which shows the app
        // saved the token the server issued.
        assertEquals(1, app.store.tokens[app.storedToken()])
    }

    @Test fun aWrongPasswordShowsTheServersErrorAndStaysOnLogin() {
        app.launch()
        logIn("lucia@cliente.example", "otra-clave")
        // The text comes from the server's error. The login button still being there shows the
        // screen did not change.
        compose.waitForText("Correo o contraseña incorrectos")
        compose.onNodeWithText("Iniciar sesión").assertExists()
        assertNull(app.storedToken())
    }

    private fun register(password: String, confirm: String) {
        app.launch()
        compose.waitForText("Crear cuenta")
        // The link may sit outside the visible part of the login form, so it is scrolled into view
        // before the click.
        compose.onNodeWithText("Crear cuenta").performScrollTo().performClick()
        compose.waitForText("Registrarme")
        compose.onNodeWithText("Correo electrónico").performTextInput("nuevo@cliente.example")
        compose.onNodeWithText("Contraseña").performTextInput(password)
        compose.onNodeWithText("Confirmar contraseña").performTextInput(confirm)
        compose.onNodeWithText("Registrarme").performClick()
    }

    @Test fun theInvitedEmailRegistersAndGoesBackToLogin() {
        register("NuevaClave2026", "NuevaClave2026")
        compose.waitForText("Cuenta creada. Ya puedes iniciar sesión.")
        // The seeded store holds this address with no password, and registering sets one. The next
        // test checks that it stays null when the server refuses.
        assertEquals("NuevaClave2026", app.store.clients.first { it.email == "nuevo@cliente.example" }.password)
        compose.onNodeWithText("Ir a iniciar sesión").performClick()
        compose.waitForText("Iniciar sesión")
    }

    @Test fun aMismatchedConfirmationShowsTheServersError() {
        register("NuevaClave2026", "OtraClave2026")
        compose.waitForText("Las contraseñas no coinciden")
        assertNull(app.store.clients.first { it.email == "nuevo@cliente.example" }.password)
    }

    @Test fun a401OnACallWithATokenClearsItAndReturnsToLogin() {
        // The token is saved but missing from store.tokens, so the app's first authenticated call
        // gets a 401, and the app must drop the token and show login.
        app.signIn(valid = false)
        app.launch()
        compose.waitForText("Iniciar sesión")
        assertNull(app.storedToken())
    }

    @Test fun refreshTokenSwapsTheStoredTokenAndTheOldOneStopsWorking() = runBlocking {
        app.signIn()
        val old = app.token
        val repo = AppContainer.repository(app.context)
        val result = repo.refreshToken()
        assertTrue(result is ApiResult.Success)
        val fresh = app.storedToken()
        assertEquals((result as ApiResult.Success).data, fresh)
        assertNotEquals(old, fresh)
        // The old token is gone from the store. getMe succeeding afterwards shows the repository
        // now sends the fresh one.
        assertEquals(null, app.store.tokens[old])
        assertTrue(repo.getMe() is ApiResult.Success)
    }
}
