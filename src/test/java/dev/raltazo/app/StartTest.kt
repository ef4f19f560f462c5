package dev.raltazo.app

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The README's start command: the app from MainActivity, against the server replacement. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app = AppRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule val chain: RuleChain = RuleChain.outerRule(app).around(compose)

    @Test fun withNoTokenTheSplashLeadsToLogin() {
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Iniciar sesión")).fetchSemanticsNodes().isNotEmpty() }
        val shot = File(System.getProperty("user.dir"), "target/start.png")
        shot.outputStream().use { compose.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
