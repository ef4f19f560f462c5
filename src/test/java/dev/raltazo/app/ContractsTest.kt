/*
 * Covers contracts reached from Ajustes: the list, a signed contract's PDF, the tax data form
 * shown before signing, signing itself and the VAT ID case. Tests sign in through AppRule, reach
 * the screen with openList or open, and draw the signature with swipes placed from the label above
 * the pad. Several tests edit the server store before or after loading, so that client and server
 * disagree.
 */
package dev.raltazo.app

import android.content.Intent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Contracts from Ajustes -> "Mis contratos", signed in. */
@RunWith(RobolectricTestRunner::class)
class ContractsTest {
    @get:Rule val app = AppRule()
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * The first seeded contract, CTR-2026-004, is the one the signing tests expect to change.
     */
    private val contract get() = app.store.contracts[0]

    private fun openList() {
        app.startSignedIn(compose)
        compose.tab("Ajustes").performClick()
        compose.waitForText("Mis contratos")
        compose.onNodeWithText("Mis contratos").performClick()
        // Waiting for a contract number rather than the title shows that the list data has
        // arrived, not just the screen.
        compose.waitForText("CTR-2026-004")
    }

    private fun open(number: String, shows: String) {
        openList()
        compose.onNodeWithText(number).performClick()
        compose.waitForText(shows)
    }

    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    /** Draws two strokes on the signature pad, which sits under "Dibuja tu firma". */
    private fun drawSignature() {
        // Scrolling to Limpiar firma first brings the pad area into view, so the bounds read next
        // are where the swipes land.
        compose.onNodeWithText("Limpiar firma").performScrollTo()
        // Root coordinates: the pad is taken to start 20 px below the label's bottom, and both
        // strokes stay between 30 and 110 px below that point.
        val top = compose.onNodeWithText("Dibuja tu firma").fetchSemanticsNode().boundsInRoot.bottom + 20f
        compose.onRoot().performTouchInput {
            // Two crossing 300 ms strokes leave a drawing on the pad for the signing step to send.
            swipe(Offset(60f, top + 30f), Offset(260f, top + 110f), 300)
            swipe(Offset(80f, top + 110f), Offset(300f, top + 40f), 300)
        }
    }


    @Test fun theListOpensASignedContractWhosePdfOpensAndIsShared() {
        openList()
        compose.onNodeWithText("Pendiente de firma").assertExists()
        compose.onNodeWithText("Contrato de mantenimiento web").assertExists()
        compose.onNodeWithText("CTR-2025-019").performScrollTo().performClick()
        compose.waitForText("Este contrato ya está firmado.")
        compose.onNodeWithText("Contenido").assertExists()
        compose.onNodeWithText("Ver PDF").performClick()
        val file = File(app.context.cacheDir, "pdfs/Contrato_CTR-2025-019.pdf")
        compose.waitFor { file.exists() }
        compose.waitForIdle()
        assertEquals(Intent.ACTION_VIEW, app.nextIntent()!!.action)
        assertTrue(String(file.readBytes(), Charsets.ISO_8859_1).contains("Firmado por Lucía Romero"))
        compose.onNodeWithText("Compartir").performClick()
        compose.waitFor { app.nextIntent()?.action == Intent.ACTION_CHOOSER }
    }

    @Test fun theTaxIdIsSavedAndThenTheContractIsSignedWithTheDrawing() {
        open("CTR-2026-004", "Antes de firmar necesitamos tu NIF/CIF")
        // This contract asks for no VAT ID, so that field must be absent.
        compose.onNodeWithText("VAT ID").assertDoesNotExist()
        compose.onNodeWithText("NIF/CIF").performTextInput("12345678Z")
        compose.onNodeWithText("Email de facturación").performTextInput("facturas@romero.example")
        compose.onNodeWithText("Dirección fiscal (opcional)").performTextInput("Calle Mayor 1, Madrid")
        click("Guardar datos y firmar")
        compose.waitForText("DNI/CIF guardado. Ya puedes firmar.")
        val client = app.store.clients[0]
        // The three fields are read from the client record in the store, before any signing.
        assertEquals(listOf("12345678Z", "facturas@romero.example", "Calle Mayor 1, Madrid"), listOf(client.nif, client.billingEmail, client.address))
        drawSignature()
        click("Firmar contrato")
        compose.waitForText("Contrato firmado correctamente")
        assertEquals("signed", contract.status)
        assertEquals("Lucía Romero", contract.signerName)
        // 64 characters is the length of a hex SHA-256 digest.
        assertEquals(64, contract.sha256!!.length)
    }

    @Test fun signingNeedsANameAndADrawing() {
        // With the tax id already set, the data form is skipped and the screen opens on the
        // signature step.
        app.store.clients[0].nif = "12345678Z"
        open("CTR-2026-004", "Firma el contrato")
        // The signer name field starts filled with the client's name. Clearing it triggers the
        // missing-name error before the drawing check.
        compose.onNodeWithText("Lucía Romero").performTextClearance()
        click("Firmar contrato")
        compose.waitForText("Indica el nombre del firmante")
        compose.onNodeWithText("Nombre del firmante").performTextInput("Lucía Romero")
        click("Firmar contrato")
        compose.waitForText("Dibuja tu firma manuscrita")
        assertEquals("pending_signature", contract.status)
    }

    @Test fun theServersTaxIdRefusalBringsTheFormBack() {
        app.store.clients[0].nif = "12345678Z"
        open("CTR-2026-004", "Firma el contrato")
        // Cleared after loading, so the screen still offers signing while the server refuses it,
        // and the tax data form must come back.
        app.store.clients[0].nif = ""
        drawSignature()
        click("Firmar contrato")
        compose.waitForText("Indica tu DNI/CIF antes de firmar el contrato")
        compose.waitForText("Antes de firmar necesitamos tu NIF/CIF")
    }

    @Test fun theVatIdFieldShowsWhenTheContractAsksForOneAndIsRequired() {
        open("CTR-2026-005", "VAT ID")
        // CTR-2026-005 asks for a VAT ID, so saving with only the NIF is refused until that field
        // is filled.
        compose.onNodeWithText("NIF/CIF").performTextInput("B12345674")
        click("Guardar datos y firmar")
        compose.waitForText("Este contrato necesita tu VAT ID")
        compose.onNodeWithText("VAT ID").performTextInput("ESB12345674")
        click("Guardar datos y firmar")
        compose.waitForText("DNI/CIF guardado. Ya puedes firmar.")
        assertEquals("ESB12345674", app.store.clients[0].vatId)
    }
}
