/*
 * Attaches the stored token as a bearer header to each request. If a request that carried a token
 * gets a 401, it clears the token and signals the unauthorized event, then returns the response
 * unchanged.
 */
package dev.raltazo.app.data.api

import dev.raltazo.app.data.auth.AuthEventBus
import dev.raltazo.app.data.auth.TokenStore
import okhttp3.Interceptor
import okhttp3.Response

class AuthInterceptor(
    private val tokenStore: TokenStore
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // This is a blocking read, because interceptors run synchronously on OkHttp's threads.
        val token = tokenStore.getTokenBlocking()

        val requestBuilder = request.newBuilder()
        if (!token.isNullOrBlank()) {
            requestBuilder.addHeader("Authorization", "Bearer $token")
        }

        val response = chain.proceed(requestBuilder.build())

        if (response.code == 401 && !token.isNullOrBlank()) {
            tokenStore.clearTokenBlocking()
            AuthEventBus.notifyUnauthorized()
        }

        return response
    }
}
