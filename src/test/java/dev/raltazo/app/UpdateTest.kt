/*
 * Before launch, each test sets app.store's minimum version code to 10, which is high enough that
 * the start-up check shows the update dialog. The tests cover putting the update off, a forced
 * update with no way to put it off, and installing. Robolectric's package manager shadow decides
 * whether the app may request package installs. That choice picks between opening the
 * unknown-sources settings and downloading the APK.
 */
package dev.raltazo.app

import android.content.Intent
import android.provider.Settings
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The update check at start: the dialog, "Más tarde", the permission and the download. */
@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    @get:Rule val app = AppRule()
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun aNewerVersionAsksAndLaterGoesOn() {
        app.store.minVersionCode = 10
        app.launch()
        compose.waitForText("Actualización requerida")
        compose.onNodeWithText("Hay una versión nueva del área de clientes.").assertExists()
        compose.onNodeWithText("Más tarde").performClick()
        compose.waitForText("Iniciar sesión")
    }

    @Test fun aForcedUpdateCannotBePutOff() {
        app.store.minVersionCode = 10
        app.store.forceUpdate = true
        app.launch()
        compose.waitForText("Actualización requerida")
        compose.onNodeWithText("Más tarde").assertDoesNotExist()
    }

    @Test fun withoutThePermissionUpdateOpensTheSettings() {
        app.store.minVersionCode = 10
        shadowOf(app.context.packageManager).setCanRequestPackageInstalls(false)
        app.launch()
        compose.waitForText("Actualizar")
        compose.onNodeWithText("Actualizar").performClick()
        compose.waitForText("Activa la instalación desde esta fuente y vuelve a pulsar Actualizar.")
        // Without the permission the app starts the unknown-sources settings intent and stays on
        // the dialog with a hint to retry.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, app.nextIntent()?.action)
    }

    @Test fun withThePermissionUpdateDownloadsAndStartsTheInstaller() {
        app.store.minVersionCode = 10
        shadowOf(app.context.packageManager).setCanRequestPackageInstalls(true)
        app.launch()
        compose.waitForText("Actualizar")
        compose.onNodeWithText("Actualizar").performClick()
        // With the permission the download ends in an install intent, and the app goes on to
        // login. The APK in cacheDir/apk must equal the store's bytes and be offered as a package
        // archive through FileProvider.
        compose.waitForText("Iniciar sesión")
        val intent = app.nextIntent()!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        assertEquals("content://dev.raltazo.app.fileprovider/apk/update.apk", intent.data.toString())
        assertTrue(File(app.context.cacheDir, "apk/update.apk").readBytes().contentEquals(app.store.apkBytes))
    }
}
