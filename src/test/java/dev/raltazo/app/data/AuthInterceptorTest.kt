/*
 * Runs a bare OkHttp client with AuthInterceptor against a local MockWebServer to check the bearer
 * header and what a 401 does. The token comes from a TokenStore on Robolectric's application
 * context.
 */
package dev.raltazo.app.data

import androidx.test.core.app.ApplicationProvider
import dev.raltazo.app.data.api.AuthInterceptor
import dev.raltazo.app.data.auth.AuthEventBus
import dev.raltazo.app.data.auth.TokenStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetAddress

/** The bearer header, and what a 401 does with and without a token. */
@RunWith(RobolectricTestRunner::class)
class AuthInterceptorTest {
    private val server = MockWebServer().apply { start(InetAddress.getByName("127.0.0.1"), 0) }
    private val tokens = TokenStore(ApplicationProvider.getApplicationContext())
    private val client = OkHttpClient.Builder().addInterceptor(AuthInterceptor(tokens)).build()
    private val events = mutableListOf<Unit>()
    /**
     * The collector runs on Dispatchers.Unconfined, so it subscribes during construction, before
     * any call, and counts every unauthorized event into events.
     */
    private val scope = CoroutineScope(Dispatchers.Unconfined).also { s -> s.launch { AuthEventBus.unauthorized.collect { events += it } } }

    @After fun stop() {
        scope.cancel()
        server.shutdown()
    }

    private fun call(status: Int): Int {
        server.enqueue(MockResponse().setResponseCode(status))
        // Each call enqueues one response and returns only its status, closing the body through
        // use.
        return client.newCall(Request.Builder().url(server.url("/me")).build()).execute().use { it.code }
    }

    @Test fun aStoredTokenGoesAsBearerAndA401ClearsItAndTellsTheApp() {
        runBlocking { tokens.saveToken("abc") }
        assertEquals(200, call(200))
        assertEquals("Bearer abc", server.takeRequest().getHeader("Authorization"))
        assertEquals(401, call(401))
        // A 401 with a token must both clear the saved token and emit exactly one unauthorized
        // event.
        assertNull(tokens.getTokenBlocking())
        assertEquals(1, events.size)
    }

    @Test fun anAnonymous401IsOnlyReturned() {
        assertEquals(401, call(401))
        // With no token no Authorization header is sent, and a 401 is handed back without emitting
        // any event.
        assertNull(server.takeRequest().getHeader("Authorization"))
        assertEquals(0, events.size)
    }
}
