/*
 * Stores a single access token in private SharedPreferences. The suspend methods move the same
 * reads and writes onto the IO dispatcher.
 */
package dev.raltazo.app.data.auth

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The access token, kept in private SharedPreferences so it survives restarts. The blocking
 * variants are for AuthInterceptor, which runs on OkHttp's thread.
 */
class TokenStore(context: Context) {
    private val prefs = context.getSharedPreferences("lvws_auth", Context.MODE_PRIVATE)

    suspend fun saveToken(token: String) {
        // commit writes synchronously, so the token is on disk before saveToken returns.
        withContext(Dispatchers.IO) { prefs.edit().putString(KEY_TOKEN, token).commit() }
    }

    suspend fun clearToken() = withContext(Dispatchers.IO) { clearTokenBlocking() }

    suspend fun getTokenOrNull(): String? = withContext(Dispatchers.IO) { getTokenBlocking() }

    fun getTokenBlocking(): String? = prefs.getString(KEY_TOKEN, null)

    fun clearTokenBlocking() {
        prefs.edit().remove(KEY_TOKEN).commit()
    }

    private companion object {
        const val KEY_TOKEN = "access_token"
    }
}
