/*
 * Hands out one token store, repository, HTTP client and image loader per process, each built
 * lazily with double-checked locking on this object. Later instances are built from earlier ones:
 * the repository and the HTTP client both pull in the token store, and the image loader pulls in
 * the HTTP client, so image requests pass through AuthInterceptor like API calls.
 */
package dev.raltazo.app.data

import android.content.Context
import coil.ImageLoader
import dev.raltazo.app.data.api.RetrofitClient
import dev.raltazo.app.data.auth.TokenStore
import dev.raltazo.app.data.repository.LvwsRepository
import okhttp3.OkHttpClient

object AppContainer {
    @Volatile private var tokenStoreInstance: TokenStore? = null
    @Volatile private var repositoryInstance: LvwsRepository? = null
    @Volatile private var okHttpClientInstance: OkHttpClient? = null
    @Volatile private var imageLoaderInstance: ImageLoader? = null

    fun tokenStore(context: Context): TokenStore {
        // Only the first caller's context matters; its application context is kept, never the
        // caller's own context.
        return tokenStoreInstance ?: synchronized(this) {
            tokenStoreInstance ?: TokenStore(context.applicationContext).also {
                tokenStoreInstance = it
            }
        }
    }

    fun repository(context: Context): LvwsRepository {
        // Calling tokenStore inside this lock cannot deadlock, because JVM monitors are reentrant
        // on the same thread.
        return repositoryInstance ?: synchronized(this) {
            repositoryInstance ?: LvwsRepository(
                api = RetrofitClient.getInstance(tokenStore(context)),
                tokenStore = tokenStore(context),
            ).also {
                repositoryInstance = it
            }
        }
    }

    fun okHttpClient(context: Context): OkHttpClient {
        return okHttpClientInstance ?: synchronized(this) {
            okHttpClientInstance ?: RetrofitClient.getOkHttpClient(tokenStore(context)).also {
                okHttpClientInstance = it
            }
        }
    }

    fun imageLoader(context: Context): ImageLoader {
        return imageLoaderInstance ?: synchronized(this) {
            imageLoaderInstance ?: ImageLoader.Builder(context.applicationContext)
                .okHttpClient(okHttpClient(context))
                .build()
                .also { imageLoaderInstance = it }
        }
    }
}
