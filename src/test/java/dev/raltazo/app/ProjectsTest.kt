/*
 * Checks the Proyectos tab signed in: list and detail, the demo screen's secure window, the
 * delivery ZIP, media, and the final payment with a promo code. Downloads land under cacheDir and
 * leave through a chooser whose inner send intent holds a FileProvider URI; shared() unpacks it.
 * The payment tests script PaymentSheet.answer and read budgets and invoices from app.store to see
 * what the server recorded.
 */
package dev.raltazo.app

import android.content.Intent
import android.net.Uri
import android.view.WindowManager
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.PaymentSheetResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Projects: list, detail, delivery ZIP, media and the final payment, signed in. */
@RunWith(RobolectricTestRunner::class)
class ProjectsTest {
    @get:Rule val app = AppRule()
    @get:Rule val compose = createEmptyComposeRule()

    private fun openProjects() {
        app.startSignedIn(compose)
        compose.tab("Proyectos").performClick()
        compose.waitForText("Mis proyectos")
        compose.waitForText("Tienda online Romero")
    }

    /**
     * shows must be text that only the wanted detail displays, so callers pass the label of the
     * section they need next.
     */
    private fun openProject(name: String, shows: String) {
        openProjects()
        compose.onNodeWithText(name).performClick()
        compose.waitForText(shows)
    }


    /** The share sheet's inner intent and the file its content URI names in the cache. */
    private fun shared(): Pair<Intent, Uri> {
        val chooser = app.nextIntent()!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the real send intent in EXTRA_INTENT, and that intent carries the file
        // as EXTRA_STREAM. Both reads use the untyped getParcelableExtra, which needs the
        // deprecation suppressions.
        @Suppress("DEPRECATION") val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        @Suppress("DEPRECATION") val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        return send to uri
    }

    @Test fun theListShowsEachProjectWithItsStatus() {
        openProjects()
        compose.onNodeWithText("En progreso").assertExists()
        compose.onNodeWithText("En curso: Diseño del catálogo").assertExists()
        compose.onNodeWithText("Pago pendiente").assertExists()
        compose.onNodeWithText("Web corporativa demo").assertExists()
        compose.onNodeWithText("Revisión").assertExists()
    }

    @Test fun theDetailShowsStatusDetailsAndTracking() {
        openProject("Tienda online Romero", "Detalles")
        compose.onNodeWithText("12h 35m").assertExists()
        compose.onNodeWithText("Ahora: Diseño del catálogo").assertExists()
        compose.onNodeWithText("Catálogo en marcha").performScrollTo()
        // A normal project must leave FLAG_SECURE off. The flag is read from the running
        // activity's window through app.onActivity.
        assertEquals(0, app.onActivity { it.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE })
    }

    @Test fun demoModeShowsTheBannerAndProtectsTheScreen() {
        openProject("Web corporativa demo", "Modo demostración: capturas protegidas; el ZIP es la web usable.")
        // The flag may be set after the screen composes, so the test polls for it instead of
        // checking once.
        compose.waitFor { app.onActivity { it.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE } != 0 }
    }

    @Test fun theDeliveryZipIsSavedAndShared() {
        openProject("Web corporativa demo", "Descargar ZIP")
        compose.onNodeWithText("Descargar ZIP").performScrollTo().performClick()
        compose.waitFor { File(app.context.cacheDir, "downloads/web-corporativa.zip").exists() }
        compose.waitForIdle()
        val (send, uri) = shared()
        assertEquals("application/zip", send.type)
        assertEquals("content://dev.raltazo.app.fileprovider/downloads/web-corporativa.zip", uri.toString())
        val zip = java.util.zip.ZipInputStream(File(app.context.cacheDir, "downloads/web-corporativa.zip").inputStream())
        assertEquals("index.html", zip.nextEntry!!.name)
    }

    @Test fun aDeliveryTheServerRefusesShowsItsError() {
        openProject("Web corporativa demo", "Descargar ZIP")
        // Turning canDownloadDelivery off after the button is shown makes the server refuse the
        // download, and its error text must reach the screen.
        app.store.projects[1].canDownloadDelivery = false
        compose.onNodeWithText("Descargar ZIP").performScrollTo().performClick()
        compose.waitForText("La entrega aún no está disponible para descargar")
    }

    @Test fun mediaShowsTheImageThroughTheSignedInClientPlaysTheVideoAndSavesAFile() {
        openProject("Tienda online Romero", "Portada de la tienda")
        compose.onNodeWithText("Portada de la tienda").performScrollTo().performClick()
        // Waiting for the media file path to appear in the server's log of served requests shows
        // the image was fetched from the API.
        compose.waitFor { "GET /api/mobile/v1/projects/1/media/11/file" in app.server.served }
        compose.onNodeWithText("Recorrido por la tienda").performScrollTo().performClick()
        val preview = File(app.context.cacheDir, "media/preview_1_12.mp4")
        compose.waitFor { preview.exists() }
        // The video preview written to cacheDir/media must equal the second media record's bytes
        // exactly.
        assertTrue(preview.readBytes().contentEquals(app.store.projects[0].media[1].bytes))
        compose.onAllNodes(hasText("Guardar en la galería")).onFirst().performScrollTo().performClick()
        compose.waitFor { File(app.context.cacheDir, "media/portada.png").exists() }
        compose.waitForIdle()
        val (send, uri) = shared()
        assertEquals("image/png", send.type)
        assertEquals("content://dev.raltazo.app.fileprovider/media/portada.png", uri.toString())
    }

    private fun pay() {
        openProject("Tienda online Romero", "Pago final del proyecto")
        compose.onNodeWithText("Pagar ahora").performScrollTo().performClick()
    }

    @Test fun theFinalPaymentGoesThroughTheSheetAndTheProjectReloads() {
        PaymentSheet.answer = { PaymentSheetResult.Completed }
        pay()
        // After Completed the project reloads: the delivery button appears and the payment card is
        // gone. The server marks the budget paid and adds an invoice of 1694.
        compose.waitForText("Descargar ZIP")
        compose.onNodeWithText("Pago final del proyecto").assertDoesNotExist()
        assertEquals("paid", app.store.budgets[0].status)
        assertEquals(1694.0, app.store.invoices.last().amount, 0.001)
    }

    @Test fun aSheetThatIsCancelledOrFailsChargesNothing() {
        pay()
        // Waiting until the sheet has been shown the newest payment intent's secret ensures the
        // first run has ended before the answer becomes a failure. The second click must then
        // charge nothing: the budget stays accepted and there are still 3 invoices.
        compose.waitFor { app.store.intents.isNotEmpty() && PaymentSheet.lastClientSecret == app.store.intents.last().secret }
        PaymentSheet.answer = { PaymentSheetResult.Failed(IllegalStateException("Tarjeta rechazada")) }
        compose.onNodeWithText("Pagar ahora").performScrollTo().performClick()
        compose.waitForText("Tarjeta rechazada")
        assertEquals("accepted", app.store.budgets[0].status)
        assertEquals(3, app.store.invoices.size)
    }

    @Test fun thePromoCodeIsCheckedOnTheUnpaidRemainderAndAnUnknownOneIsRefused() {
        openProject("Tienda online Romero", "Pago final del proyecto")
        compose.onNodeWithText("Código promocional (opcional)").performScrollTo().performTextInput("BIENVENIDA10")
        compose.onNodeWithText("Aplicar código").performScrollTo().performClick()
        // 1694 less 10% is 1694 × 0.9 = 1524.6. It is printed with a dot for thousands and a comma
        // for decimals.
        compose.waitForText("Descuento aplicado. Nuevo importe: 1.524,60 €")
        // performTextInput adds to the existing text, so the field becomes BIENVENIDA10X, which
        // the server must reject.
        compose.onNodeWithText("BIENVENIDA10").performTextInput("X")
        compose.onNodeWithText("Aplicar código").performScrollTo().performClick()
        compose.waitForText("El código promocional no es válido")
    }
}
