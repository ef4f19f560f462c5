package dev.raltazo.app

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.PaymentSheetResult
import dev.raltazo.app.data.AppContainer
import dev.raltazo.app.data.api.RetrofitClient
import dev.raltazo.app.stubs.Store
import dev.raltazo.app.stubs.StudioServer
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource

/**
 * Points the app at the server replacement with a freshly seeded store, drops the app's
 * process-wide clients (a test starts a new process, so to speak) and, when signedIn, stores a
 * token of the seeded client as a past login would. Put it outside the compose rule, so all this
 * happens before MainActivity starts.
 */
class AppRule(private val signedIn: Boolean = false) : ExternalResource() {
    val server get() = StudioServer.shared
    val store: Store get() = server.store
    val context: Context get() = ApplicationProvider.getApplicationContext()
    lateinit var token: String

    override fun before() {
        server.store = Store()
        RetrofitClient.baseUrl = server.baseUrl
        listOf(AppContainer::class.java to listOf("tokenStoreInstance", "repositoryInstance", "okHttpClientInstance", "imageLoaderInstance"),
            RetrofitClient::class.java to listOf("apiServiceInstance", "okHttpClientInstance")).forEach { (cls, fields) ->
            fields.forEach { name -> cls.getDeclaredField(name).apply { isAccessible = true }.set(null, null) }
        }
        PaymentSheet.result = PaymentSheetResult.Canceled
        if (signedIn) {
            token = "token-de-prueba"
            store.tokens[token] = 1
            runBlocking { AppContainer.tokenStore(context).saveToken(token) }
        }
    }

    override fun after() {
        PaymentSheet.result = PaymentSheetResult.Canceled
    }
}
