/*
 * Launches the app with no stored token and expects the splash to lead to login. It then writes a
 * PNG of the whole screen to target/start.png under the working directory; the image is saved, not
 * compared.
 */
package dev.raltazo.app

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The README's start command: the app from MainActivity, against the server replacement. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule val app = AppRule()
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun withNoTokenTheSplashLeadsToLogin() {
        app.launch()
        compose.waitForText("Iniciar sesión")
        val shot = File(System.getProperty("user.dir"), "target/start.png")
        shot.outputStream().use { compose.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
