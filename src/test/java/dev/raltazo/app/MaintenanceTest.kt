/*
 * Walks from the Proyectos list into the first project's web maintenance screen. It checks
 * assigning and detaching cards, adding one through PaymentSheet, and activating, pausing and
 * resuming, asserting on app.store after each step. PaymentSheet.answer is set to a function from
 * client secret to PaymentSheetResult, and lastClientSecret is compared with the store's newest
 * setup intent.
 */
package dev.raltazo.app

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.PaymentSheetResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Web maintenance of a project, from its detail, signed in. */
@RunWith(RobolectricTestRunner::class)
class MaintenanceTest {
    @get:Rule val app = AppRule()
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * A getter rather than a stored value, so every read sees the store's current first project
     * after the app's requests.
     */
    private val project get() = app.store.projects[0]

    private fun open() {
        app.startSignedIn(compose)
        compose.tab("Proyectos").performClick()
        compose.waitForText("Tienda online Romero")
        compose.onNodeWithText("Tienda online Romero").performClick()
        compose.waitForText("Mantenimiento web")
        compose.onNodeWithText("Mantenimiento web").performScrollTo().performClick()
        compose.waitForText("Tu plan")
    }

    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    @Test fun theScreenShowsThePlanAndAssignsOrDetachesACard() {
        open()
        compose.onNodeWithText("Periodo: Mensual").assertExists()
        compose.onNodeWithText("Importe: 29,00 € por periodo").assertExists()
        compose.onNodeWithText("Modo de prueba (Stripe test): los cobros no son reales.").assertExists()
        click("MASTERCARD •••• 4444 — 3/2027")
        click("Usar seleccionada para mantenimiento")
        compose.waitForText("Tarjeta asignada para los cobros de mantenimiento")
        assertEquals("pm_card_mc", project.pmId)
        // Matches buttons that carry neither text nor a content description. Clicking the second
        // match and confirming must leave pm_card_visa as client 1's only card and the project
        // with no payment method.
        val detach = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button) and
            SemanticsMatcher("no label") { it.config.getOrNull(SemanticsProperties.ContentDescription) == null && it.config.getOrNull(SemanticsProperties.Text) == null }
        compose.onAllNodes(detach)[1].performClick()
        compose.onNodeWithText("¿Quieres desvincular esta tarjeta del mantenimiento?").assertExists()
        compose.onNodeWithText("Desvincular").performClick()
        compose.waitForText("Tarjeta eliminada")
        assertEquals(listOf("pm_card_visa"), app.store.cards.filter { it.clientId == 1 }.map { it.id })
        assertNull(project.pmId)
    }

    @Test fun aCardAddedThroughTheSheetIsSelectedAndAssigned() {
        // The answer completes the setup intent on the server with the shown secret before
        // reporting Completed, so a new card exists when the app reloads. The app must then select
        // and assign that card.
        PaymentSheet.answer = { secret -> app.server.completeSetupIntent(secret); PaymentSheetResult.Completed }
        open()
        click("Añadir tarjeta")
        compose.waitForText("VISA •••• 1881 — 8/2030")
        compose.waitForText("Tarjeta asignada para los cobros de mantenimiento")
        assertEquals(app.store.cards.last().id, project.pmId)
    }

    @Test fun activatePauseAndResumeChangeTheStatus() {
        open()
        click("Activar mantenimiento")
        compose.waitForText("Mantenimiento activado. Se ha cobrado el primer periodo.")
        compose.waitForText("Activo")
        // Activation charges one period at once, so the newest invoice carries the 29,00 € plan
        // amount.
        assertEquals(29.0, app.store.invoices.last().amount, 0.001)
        click("Pausar")
        compose.waitForText("Cobros pausados")
        compose.waitForText("Pausado")
        assertEquals("paused", project.maintenanceStatus)
        click("Reanudar")
        compose.waitForText("Cobros reanudados")
        assertEquals("active", project.maintenanceStatus)
    }

    @Test fun aVanishedCardIsClearedWithANoticeAndActivatingWithoutOneIsRefused() {
        // Deleting the assigned card before opening makes the screen find it missing, unlink it
        // with a notice, and then refuse activation.
        app.store.cards.removeAll { it.id == "pm_card_visa" }
        open()
        compose.waitForText("La tarjeta guardada ya no existe en Stripe y ha sido desvinculada. Selecciona otra o añade una nueva.")
        click("Activar mantenimiento")
        compose.waitForText("Selecciona una tarjeta antes de activar el mantenimiento")
        assertEquals("inactive", project.maintenanceStatus)
    }

    @Test fun aSheetThatIsCancelledOrFailsAddsNoCard() {
        open()
        click("Añadir tarjeta")
        // The first click presents the sheet. Waiting until it has been shown the newest setup
        // intent's secret ensures that run has ended before the answer is switched to a failure.
        compose.waitFor { app.store.intents.isNotEmpty() && PaymentSheet.lastClientSecret == app.store.intents.last().secret }
        PaymentSheet.answer = { PaymentSheetResult.Failed(IllegalStateException("Tarjeta no admitida")) }
        click("Añadir tarjeta")
        compose.waitForText("Tarjeta no admitida")
        assertEquals(2, app.store.cards.count { it.clientId == 1 })
    }
}
