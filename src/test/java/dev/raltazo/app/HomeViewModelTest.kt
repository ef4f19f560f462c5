/*
 * Builds HomeViewModel directly on the repository with an unreachable base URL. It pumps the main
 * looper until loading ends, then checks the offline error, that no client is kept, and the
 * fallback support address.
 */
package dev.raltazo.app

import dev.raltazo.app.data.AppContainer
import dev.raltazo.app.data.api.RetrofitClient
import dev.raltazo.app.ui.screens.home.HomeViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

/** What Home keeps when `me` fails. */
@RunWith(RobolectricTestRunner::class)
class HomeViewModelTest {
    @get:Rule val app = AppRule()

    @Test fun whenMeFailsTheErrorShowsAndTheSupportAddressFallsBack() {
        RetrofitClient.baseUrl = "http://127.0.0.1:9/api/mobile/v1/"
        val vm = HomeViewModel(AppContainer.repository(app.context))
        awaitMain { !vm.state.value.loading }
        assertEquals("Sin conexión a internet", vm.state.value.error)
        assertNull(vm.state.value.client)
        assertEquals("support@studio.example", vm.state.value.supportEmail)
    }
}

/** Runs the main looper until the condition holds, as a view model's network call ends off it. */
fun awaitMain(timeout: Long = 10_000, done: () -> Boolean) {
    // Each round idles Robolectric's main looper so posted state updates run, then sleeps 10 ms so
    // the network thread can progress. check throws once the deadline has passed.
    val end = System.currentTimeMillis() + timeout
    while (!done()) {
        check(System.currentTimeMillis() < end) { "condition not met in $timeout ms" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}
