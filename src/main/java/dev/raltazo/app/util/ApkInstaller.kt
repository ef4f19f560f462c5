/*
 * Installs an update APK outside any store. It checks the install permission, and when that is
 * missing it opens the system page for it. downloadApk then streams the APK through the app's
 * OkHttp client into the cache, and installApk hands the returned file to the system installer
 * through a content URI.
 */
package dev.raltazo.app.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.content.FileProvider
import dev.raltazo.app.data.AppContainer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import java.io.File
import java.io.IOException

/** Descarga la APK de una actualización y se la entrega al instalador del sistema. */
object ApkInstaller {

    /**
     * Before Android O no per-app install permission exists, so this returns true there. From O
     * on, it asks the package manager whether this app may request installs.
     */
    fun canInstallPackages(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.O || context.packageManager.canRequestPackageInstalls()

    fun openUnknownSourcesSettings(context: Context) {
        val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${context.packageName}"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // FLAG_ACTIVITY_NEW_TASK lets the call start from a non-Activity context.
        context.startActivity(intent)
    }

    /**
     * Saves the APK to cacheDir/apk. onProgress gets 0..1, or a negative value when the server
     * sends no length.
     */
    suspend fun downloadApk(context: Context, url: String, onProgress: (Float) -> Unit): File =
        withContext(Dispatchers.IO) {
            val request = Request.Builder().url(url).build()
            AppContainer.okHttpClient(context).newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IOException("Error al descargar la actualización (${response.code})")
                val body = response.body ?: throw IOException("Respuesta vacía")
                // contentLength is -1 when the length is unknown, and then every progress call
                // below sends -1f.
                val total = body.contentLength()
                // The file name never changes, so each download overwrites the previous APK
                // instead of piling up in the cache.
                val file = File(File(context.cacheDir, "apk").apply { mkdirs() }, "update.apk")
                file.outputStream().use { out ->
                    body.byteStream().use { input ->
                        val buffer = ByteArray(16 * 1024)
                        var read = 0L
                        while (true) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            out.write(buffer, 0, n)
                            read += n
                            // Example: with a total of 1,048,576 bytes, the first full buffer of
                            // 16,384 bytes reports 0.015625. This runs on an IO dispatcher thread.
                            onProgress(if (total > 0) read.toFloat() / total else -1f)
                        }
                    }
                }
                file
            }
        }

    fun installApk(context: Context, file: File) {
        // If the file lies outside the roots this provider exposes, getUriForFile throws
        // IllegalArgumentException.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            // The read grant lets the installer open the content URI.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
        }
        context.startActivity(intent)
    }
}
