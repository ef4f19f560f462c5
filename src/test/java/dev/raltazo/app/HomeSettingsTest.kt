/*
 * Drives the signed-in app through Compose test nodes to check Home and the Ajustes tab against
 * the records in app.store. Each test waits for text or node counts rather than fixed sleeps. It
 * then asserts on what the screen shows, on the intents the app started (read back with
 * app.nextIntent) and on the store's records after the app's requests.
 */
package dev.raltazo.app

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import dev.raltazo.app.data.api.RetrofitClient
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Home and Ajustes, signed in, against the server replacement. */
@RunWith(RobolectricTestRunner::class)
class HomeSettingsTest {
    @get:Rule val app = AppRule()
    @get:Rule val compose = createEmptyComposeRule()

    private fun start() {
        app.startSignedIn(compose)
    }


    private fun openSettings() {
        compose.tab("Ajustes").performClick()
        // Ajustes counts as loaded only once exactly four toggleable nodes exist, within ten
        // seconds. The first of them is the switch that writes email_project_updates, which the
        // switch test relies on.
        compose.waitUntil(10_000) { compose.onAllNodes(isToggleable()).fetchSemanticsNodes().size == 4 }
    }

    @Test fun homeShowsTheAccountAndTheSupportCardWritesToTheServersAddress() {
        start()
        compose.onNodeWithText("lucia@cliente.example").assertExists()
        compose.onNodeWithText("Activa").assertExists()
        compose.onNodeWithText("14 mar 2025").assertExists()
        compose.onNodeWithText("¿Necesitas ayuda?").performScrollTo().performClick()
        val intent = app.nextIntent()!!
        assertEquals(Intent.ACTION_SENDTO, intent.action)
        assertEquals("mailto:soporte@estudio.example", intent.dataString)
    }

    @Test fun withNoMailAppTheSupportCardSaysSoInsteadOfCrashing() {
        start()
        // checkActivities(true) makes Robolectric resolve intents against installed activities,
        // and nothing handles mailto. Starting the intent therefore fails, and the app must show a
        // toast instead of crashing.
        shadowOf(app.context as Application).checkActivities(true)
        compose.onNodeWithText("¿Necesitas ayuda?").performScrollTo().performClick()
        assertEquals("No hay ninguna app de correo instalada", ShadowToast.getTextOfLatestToast())
    }

    @Test fun aFailedProfileLoadShowsTheErrorWithARetry() {
        app.signIn()
        // Pointing the client at a local address where nothing answers, after signing in but
        // before launch, makes the profile request fail. The error and retry must show while the
        // quick links still render.
        RetrofitClient.baseUrl = "http://127.0.0.1:9/api/mobile/v1/"
        app.launch()
        compose.waitForText("Sin conexión a internet")
        compose.onNodeWithText("Reintentar").assertExists()
        compose.onNodeWithText("Accesos rápidos").assertExists()
    }

    @Test fun eachQuickLinkOpensItsTab() {
        start()
        // hasAnyAncestor(hasScrollAction()) keeps matches inside the scrolling Home content, so
        // the bottom tab with the same label is never clicked. Each link must show its tab's
        // header, and Inicio is reopened before the next pair.
        listOf("Proyectos" to "Mis proyectos", "Presupuestos" to "Mis presupuestos", "Facturas" to "Mis facturas", "Ajustes" to "Avisos por correo")
            .forEach { (link, header) ->
                compose.onAllNodes(hasText(link) and hasAnyAncestor(hasScrollAction())).onFirst().performClick()
                compose.waitForText(header)
                compose.tab("Inicio").performClick()
                compose.waitForText("Accesos rápidos")
            }
    }

    @Test fun aSwitchTurnedOffIsSavedAndLoadsOff() {
        start()
        openSettings()
        compose.onAllNodes(isToggleable()).onFirst().performClick()
        compose.waitForText("Preferencias guardadas")
        // The click must reach the server before relaunch: the first client's
        // email_project_updates flag is already false. The relaunch then proves the switch is
        // loaded off from there.
        assertFalse(app.store.clients[0].notifications["email_project_updates"]!!)
        app.launch()
        compose.waitForText("Hola, Lucía Romero 👋")
        openSettings()
        compose.onAllNodes(isToggleable()).onFirst().assertIsOff()
    }

    @Test fun myContractsOpensWithABackArrow() {
        start()
        openSettings()
        compose.onNodeWithText("Mis contratos").performClick()
        compose.waitForText("CTR-2026-004")
        compose.onNodeWithContentDescription("Volver").performClick()
        compose.waitForText("Avisos por correo")
    }

    @Test fun logOutReturnsToLoginAndTheTokenStopsWorking() {
        start()
        openSettings()
        compose.onNodeWithText("Cerrar sesión").performScrollTo().performClick()
        compose.waitForText("Iniciar sesión")
        assertNull(app.storedToken())
        assertNull(app.store.tokens[app.token])
    }
}
