/*
 * Builds LvwsRepository on a Retrofit ApiService aimed at a local MockWebServer and checks the
 * ApiResult.Error each failure becomes. The server's error text wins with its status. Without that
 * text the status code picks a fixed message.
 */
package dev.raltazo.app.data

import androidx.test.core.app.ApplicationProvider
import dev.raltazo.app.data.api.ApiService
import dev.raltazo.app.data.auth.TokenStore
import dev.raltazo.app.data.repository.ApiResult
import dev.raltazo.app.data.repository.LvwsRepository
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.net.InetAddress

/** How LvwsRepository turns failed answers into ApiResult.Error. */
@RunWith(RobolectricTestRunner::class)
class RepositoryErrorsTest {
    private val server = MockWebServer().apply { start(InetAddress.getByName("127.0.0.1"), 0) }
    private val repo = LvwsRepository(
        Retrofit.Builder().baseUrl(server.url("/api/mobile/v1/"))
            .addConverterFactory(GsonConverterFactory.create()).build().create(ApiService::class.java),
        TokenStore(ApplicationProvider.getApplicationContext()),
    )

    @After fun stop() = server.shutdown()

    private fun errorFor(response: MockResponse): ApiResult<*> {
        server.enqueue(response)
        // Every error case goes through getProjects, so each enqueued response answers exactly
        // that one call.
        return runBlocking { repo.getProjects() }
    }

    @Test fun theServersErrorTextWinsWithItsStatus() {
        assertEquals(ApiResult.Error("Proyecto bloqueado", 422),
            errorFor(MockResponse().setResponseCode(422).setBody("""{"ok":false,"error":"Proyecto bloqueado"}""")))
    }

    @Test fun withoutAnErrorTextTheStatusGivesTheMessage() {
        assertEquals(ApiResult.Error("Tu sesión ha caducado. Vuelve a iniciar sesión.", 401), errorFor(MockResponse().setResponseCode(401)))
        // An HTML body and a JSON body with no error field both fall back to the status message,
        // as an empty body does.
        assertEquals(ApiResult.Error("No tienes permiso para realizar esta acción.", 403),
            errorFor(MockResponse().setResponseCode(403).setBody("<html>Forbidden</html>")))
        assertEquals(ApiResult.Error("No se ha encontrado el recurso solicitado.", 404),
            errorFor(MockResponse().setResponseCode(404).setBody("""{"ok":false}""")))
        assertEquals(ApiResult.Error("Error del servidor. Inténtalo de nuevo más tarde.", 503), errorFor(MockResponse().setResponseCode(503)))
        // 409 has no message of its own here and gets the generic one.
        assertEquals(ApiResult.Error("Ha ocurrido un error. Inténtalo de nuevo.", 409), errorFor(MockResponse().setResponseCode(409)))
    }

    @Test fun aSuccessWithoutTheRecordIsNotFoundWithNoCode() {
        server.enqueue(MockResponse().setBody("""{"ok":true}"""))
        // ok:true without the project maps to not found with no status code, since the HTTP call
        // itself succeeded.
        assertEquals(ApiResult.Error("No se ha encontrado el recurso solicitado."), runBlocking { repo.getProject(1) })
    }

    @Test fun noServerGivesTheOfflineMessage() {
        // Shutting the server down first makes the connection fail, which maps to the offline text
        // with no code.
        server.shutdown()
        assertEquals(ApiResult.Error("Sin conexión a internet"), runBlocking { repo.getMe() })
    }
}
