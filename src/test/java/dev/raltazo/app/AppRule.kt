/*
 * Provides the JUnit rule shared by the Robolectric UI tests, plus small ComposeTestRule helpers
 * for waiting and for picking tabs. before swaps a fresh Store into the shared StudioServer,
 * points RetrofitClient at it and nulls cached singletons by reflection. A test may then call
 * signIn before launch, or call startSignedIn for both plus the wait for Home. After that it
 * drives the UI and checks store, storedToken or nextIntent. onActivity needs launch to have run
 * first.
 */
package dev.raltazo.app

import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.junit4.ComposeTestRule
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.PaymentSheetResult
import dev.raltazo.app.data.AppContainer
import dev.raltazo.app.data.api.RetrofitClient
import dev.raltazo.app.stubs.Store
import dev.raltazo.app.stubs.StudioServer
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/**
 * Points the app at the server replacement with a freshly seeded store and drops the app's
 * process-wide clients (a test starts a new process, so to speak). A test then may sign in, as a
 * past login would have, and launches MainActivity.
 */
class AppRule : ExternalResource() {
    /**
     * The server object lives across tests, so everything that belongs to one test sits in store
     * and served, and before resets both.
     */
    val server get() = StudioServer.shared
    val store: Store get() = server.store
    val context: Context get() = ApplicationProvider.getApplicationContext()
    var token: String? = null
    private var scenario: ActivityScenario<MainActivity>? = null

    override fun before() {
        server.store = Store()
        server.served.clear()
        RetrofitClient.baseUrl = server.baseUrl
        // Nulls the private static fields that hold the token store, repository, HTTP clients,
        // image loader and API service. This happens after baseUrl is set, so no instance made for
        // an earlier store is kept.
        listOf(AppContainer::class.java to listOf("tokenStoreInstance", "repositoryInstance", "okHttpClientInstance", "imageLoaderInstance"),
            RetrofitClient::class.java to listOf("apiServiceInstance", "okHttpClientInstance")).forEach { (cls, fields) ->
            fields.forEach { name -> cls.getDeclaredField(name).apply { isAccessible = true }.set(null, null) }
        }
        // Every test starts with a sheet that answers Canceled; a test that needs a paid deposit
        // sets its own answer after this.
        PaymentSheet.answer = { PaymentSheetResult.Canceled }
        // FileProvider keeps the roots of the first test's data folder; each test has its own.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /** Stores a token of the seeded client (or one the server does not know, when valid is false). */
    fun signIn(valid: Boolean = true) {
        val t = "token-de-prueba"
        // Maps the token to 1, the seeded client. With valid false the entry is left out, so the
        // server rejects the token.
        if (valid) store.tokens[t] = 1
        token = t
        // saveToken suspends, so runBlocking waits for the write before launch starts the
        // activity.
        runBlocking { AppContainer.tokenStore(context).saveToken(t) }
    }

    /** Signs in, starts the app and waits for Home. */
    fun startSignedIn(compose: ComposeTestRule) {
        signIn()
        launch()
        compose.waitForText("Hola, Lucía Romero 👋")
    }

    /** The next activity the app started (intents are recorded, not run). */
    fun nextIntent(): Intent? = shadowOf(context as Application).nextStartedActivity

    fun storedToken(): String? = AppContainer.tokenStore(context).getTokenBlocking()

    fun <T> onActivity(block: (MainActivity) -> T): T {
        var result: T? = null
        // ActivityScenario.onActivity runs the block synchronously on the main thread, so result
        // is set before it is read. scenario!! throws if launch was never called.
        scenario!!.onActivity { result = block(it) }
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    /** Starts the app, closing the one started before, as a restart would. */
    fun launch() {
        // Closing first keeps a single activity alive, so calling launch again behaves like
        // reopening the app.
        scenario?.close()
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    override fun after() {
        scenario?.close()
        // Reset again so no later test sees an answer left by this one.
        PaymentSheet.answer = { PaymentSheetResult.Canceled }
    }
}

/** Waits for a node with this text, as screens load from the server. */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeout: Long = 10_000) =
    waitUntil(timeout) { onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

/** Waits for a condition outside the UI (a file, the server's records), letting the app run. */
fun ComposeTestRule.waitFor(timeout: Long = 10_000, condition: () -> Boolean) =
    waitUntil(timeout) { waitForIdle(); condition() }

/** The bottom bar's tab, not Home's quick link of the same name. */
fun ComposeTestRule.tab(label: String) = onAllNodes(hasText(label) and !hasAnyAncestor(hasScrollAction())).onFirst()
