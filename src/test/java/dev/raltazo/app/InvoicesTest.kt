/*
 * Opens the Facturas tab signed in and checks the invoice list and the PDF actions against
 * app.store's invoices. Opening or sharing downloads the PDF into cacheDir/pdfs, named after the
 * invoice number. Opening then starts a view intent on a FileProvider content URI, and sharing
 * starts a chooser.
 */
package dev.raltazo.app

import android.content.Intent
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Invoices from the Facturas tab, signed in. */
@RunWith(RobolectricTestRunner::class)
class InvoicesTest {
    @get:Rule val app = AppRule()
    @get:Rule val compose = createEmptyComposeRule()

    private fun open() {
        app.startSignedIn(compose)
        compose.tab("Facturas").performClick()
        compose.waitForText("FAC-2026-001")
    }


    @Test fun theListShowsTheServersInvoicesAndEachPdfOpensOrIsShared() {
        open()
        compose.onNodeWithText("PRE-2026-003 · Tienda online Romero").assertExists()
        compose.onNodeWithText("Pago parcial · Tarjeta (Stripe)").assertExists()
        compose.onNodeWithText("726,00 €").assertExists()
        compose.onNodeWithText("FAC-2025-118").assertExists()
        compose.onNodeWithText("FAC-2026-002").assertDoesNotExist()
        compose.onAllNodesWithContentDescription("Abrir PDF")[0].performClick()
        val file = File(app.context.cacheDir, "pdfs/Factura_FAC-2026-001.pdf")
        compose.waitFor { file.exists() }
        // The file existing is not enough: waitForIdle lets the app start its intent after the
        // write, before nextIntent reads it.
        compose.waitForIdle()
        val view = app.nextIntent()!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("content://dev.raltazo.app.fileprovider/pdfs/Factura_FAC-2026-001.pdf", view.dataString)
        // The bytes are read as ISO-8859-1 so the title text inside the PDF can be found as a
        // plain substring.
        assertTrue(String(file.readBytes(), Charsets.ISO_8859_1).contains("Factura FAC-2026-001"))
        // Index 1 is the second invoice's share button, so its file is named after FAC-2025-118.
        compose.onAllNodesWithContentDescription("Compartir PDF")[1].performClick()
        compose.waitFor { File(app.context.cacheDir, "pdfs/Factura_FAC-2025-118.pdf").exists() }
        compose.waitForIdle()
        assertEquals(Intent.ACTION_CHOOSER, app.nextIntent()!!.action)
    }

    @Test fun aPdfTheServerRefusesShowsTheErrorAndKeepsTheList() {
        open()
        // Removing the record after the list has loaded makes the server refuse the first PDF. The
        // error must show while the list stays on screen.
        app.store.invoices.removeAll { it.number == "FAC-2026-001" }
        compose.onAllNodesWithContentDescription("Abrir PDF")[0].performClick()
        compose.waitForText("Factura no encontrada")
        compose.onNodeWithText("FAC-2026-001").assertExists()
    }
}
