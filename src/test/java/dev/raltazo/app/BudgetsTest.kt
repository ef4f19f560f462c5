/*
 * Covers budgets from the Presupuestos tab: the detail's totals, accepting and rejecting, paying a
 * deposit through PaymentSheet, promo codes and PDF export. Each test starts signed in, opens a
 * budget by its title and checks both the UI and the server store. Some tests change the store
 * after the detail has loaded, so the server answers differently from what the screen offers.
 */
package dev.raltazo.app

import android.content.Intent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.PaymentSheetResult
import dev.raltazo.app.stubs.Budget
import dev.raltazo.app.stubs.Item
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Budgets from the Presupuestos tab, signed in. */
@RunWith(RobolectricTestRunner::class)
class BudgetsTest {
    @get:Rule val app = AppRule()
    @get:Rule val compose = createEmptyComposeRule()

    private fun budget(token: String) = app.store.budgets.first { it.token == token }

    /**
     * shows defaults to Total, so the caller waits until the detail's data has loaded, not just
     * the screen.
     */
    private fun open(title: String, shows: String = "Total") {
        app.startSignedIn(compose)
        compose.tab("Presupuestos").performClick()
        compose.waitForText(title)
        compose.onNodeWithText(title).performScrollTo().performClick()
        compose.waitForText(shows)
    }

    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()


    @Test fun theListOpensADetailWithItsItemsAndTotals() {
        open("App de reservas")
        // The figures fit together: 21% of 1.700,00 € is 357,00 €, the total is 2.057,00 €, and
        // the 822,80 € deposit is 40% of that total. onFirst copes with text that appears more
        // than once.
        listOf("Aplicación de reservas", "1.700,00 €", "IVA (21%)", "357,00 €", "2.057,00 €", "Anticipo", "822,80 €", "Enviado")
            .forEach { compose.onAllNodes(hasText(it)).onFirst().assertExists() }
    }

    @Test fun rejectingShowsTheMessageAndReloads() {
        open("Posicionamiento local")
        click("Rechazar presupuesto")
        compose.waitForText("Rechazado")
        compose.onNodeWithText("Presupuesto rechazado").assertExists()
        compose.onNodeWithText("Aceptar presupuesto").assertDoesNotExist()
        // Checking the store as well as the UI proves the reloaded status reflects a real change
        // on the server.
        assertEquals("rejected", budget("b-seo-local").status)
    }

    @Test fun acceptingWithoutADepositAcceptsIt() {
        open("Posicionamiento local")
        click("Aceptar presupuesto")
        compose.waitForText("Aceptado")
        assertEquals("accepted", budget("b-seo-local").status)
    }

    @Test fun acceptingWithADepositPaysItThroughTheSheet() {
        // Set before opening so the deposit sheet completes at once; the store then holds the paid
        // deposit and an invoice for 822,80 €.
        PaymentSheet.answer = { PaymentSheetResult.Completed }
        open("App de reservas")
        click("Aceptar presupuesto")
        compose.waitForText("Aceptado")
        assertTrue(budget("b-app-reservas").depositPaid)
        assertEquals(822.8, app.store.invoices.last().amount, 0.001)
    }

    @Test fun thePdfOpensInAViewerAndIsShared() {
        open("App de reservas")
        compose.onNodeWithText("PDF").performClick()
        val file = File(app.context.cacheDir, "pdfs/Presupuesto_PRE-2026-007.pdf")
        compose.waitFor { file.exists() }
        compose.waitForIdle()
        // nextIntent returns the recorded starts in order, so the first one is the viewer. The URI
        // joins the provider authority, the pdfs path and a file named after the budget number.
        val view = app.nextIntent()!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("application/pdf", view.type)
        assertEquals("content://dev.raltazo.app.fileprovider/pdfs/Presupuesto_PRE-2026-007.pdf", view.dataString)
        // ISO-8859-1 maps each byte to one character, so the raw bytes can be searched for the PDF
        // header and the title.
        assertTrue(String(file.readBytes(), Charsets.ISO_8859_1).let { it.startsWith("%PDF") && "App de reservas" in it })
        compose.onNodeWithContentDescription("Compartir").performClick()
        compose.waitFor { app.nextIntent()?.action == Intent.ACTION_CHOOSER }
    }

    @Test fun theFileIsNamedByTheTokenWhenTheBudgetHasNoNumber() {
        // The fourth argument is null, so this budget has no number and the exported file is named
        // after its token instead.
        app.store.budgets += Budget(7, 1, "b-borrador", null, "Tienda de regalos", "", "draft",
            listOf(Item("Diseño", 1.0, 100.0)), 21.0, 0.0, false, "2026-12-10 10:00:00", "2027-01-10")
        open("Tienda de regalos")
        compose.onNodeWithText("PDF").performClick()
        compose.waitFor { File(app.context.cacheDir, "pdfs/Presupuesto_b-borrador.pdf").exists() }
    }

    @Test fun onlyADraftOrSentBudgetCanBeAnswered() {
        open("App de reservas")
        // The status is changed after the detail loaded, so the screen still offers accepting
        // while the server refuses it.
        budget("b-app-reservas").status = "rejected"
        click("Aceptar presupuesto")
        compose.waitForText("Este presupuesto ya no se puede responder")
        assertFalse(budget("b-app-reservas").depositPaid)
    }

    @Test fun thePromoCodeIsCheckedOnTheDepositAndAnUnknownOneIsRefused() {
        open("App de reservas")
        compose.onNodeWithText("Código promocional (opcional)").performScrollTo().performTextInput("BIENVENIDA10")
        click("Aplicar código")
        // 822,80 € less 10% is 740,52 €. Appending X then turns the code into an unknown one.
        compose.waitForText("Descuento aplicado. Nuevo importe: 740,52 €")
        compose.onNodeWithText("BIENVENIDA10").performTextInput("X")
        click("Aplicar código")
        compose.waitForText("El código promocional no es válido")
    }

    @Test fun aDepositSheetThatIsCancelledOrFailsPaysNothing() {
        open("App de reservas")
        click("Pagar anticipo con tarjeta")
        // The first click runs with the default Canceled answer. The wait proves the sheet
        // received the latest intent's secret, and only then is the answer switched to Failed.
        compose.waitFor { app.store.intents.isNotEmpty() && PaymentSheet.lastClientSecret == app.store.intents.last().secret }
        PaymentSheet.answer = { PaymentSheetResult.Failed(IllegalStateException("Fondos insuficientes")) }
        click("Pagar anticipo con tarjeta")
        compose.waitForText("Fondos insuficientes")
        assertFalse(budget("b-app-reservas").depositPaid)
        // After both a cancel and a failure, the budget is still unpaid and sent.
        assertEquals("sent", budget("b-app-reservas").status)
    }
}
