/*
 * Builds and caches one Retrofit ApiService and one OkHttpClient, each configured with
 * AuthInterceptor around the given TokenStore. The two caches are independent: buildRetrofit makes
 * its own client, so the ApiService and the client from getOkHttpClient are separate instances
 * with the same settings.
 */
package dev.raltazo.app.data.api

import dev.raltazo.app.data.auth.TokenStore
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object RetrofitClient {
    @Volatile private var apiServiceInstance: ApiService? = null
    @Volatile private var okHttpClientInstance: OkHttpClient? = null

    /**
     * The API base, read by ApiService and LvwsRepository.projectMediaUrl. Runs and tests point it
     * at another server before the first call.
     */
    @Volatile var baseUrl: String = "https://app.example/api/mobile/v1/"

    /**
     * Only the first call's tokenStore and the baseUrl at that moment are used; later changes to
     * baseUrl do not reach the cached service.
     */
    fun getInstance(tokenStore: TokenStore): ApiService {
        return apiServiceInstance ?: synchronized(this) {
            apiServiceInstance ?: buildRetrofit(tokenStore).create(ApiService::class.java).also {
                apiServiceInstance = it
            }
        }
    }

    fun getOkHttpClient(tokenStore: TokenStore): OkHttpClient {
        return okHttpClientInstance ?: synchronized(this) {
            okHttpClientInstance ?: buildOkHttpClient(tokenStore).also {
                okHttpClientInstance = it
            }
        }
    }

    private fun buildOkHttpClient(tokenStore: TokenStore): OkHttpClient {
        // At level NONE the logging interceptor writes nothing. Raising the level would log every
        // request, and because it runs second, it would see the request after the auth header is
        // added.
        val loggingInterceptor = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.NONE
        }

        return OkHttpClient.Builder()
            .addInterceptor(AuthInterceptor(tokenStore))
            .addInterceptor(loggingInterceptor)
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()
    }

    private fun buildRetrofit(tokenStore: TokenStore): Retrofit {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(buildOkHttpClient(tokenStore))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
}
