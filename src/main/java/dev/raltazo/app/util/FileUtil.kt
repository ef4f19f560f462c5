/*
 * Writes byte payloads into subfolders of the app cache and, for the sharing paths, offers them to
 * other apps through a send chooser. Every public call goes through writeToCache on the IO
 * dispatcher. The sharing calls then turn the file into a content URI through FileProvider, using
 * the package name plus ".fileprovider" as the authority, so that authority has to be the one set
 * up for these cache folders.
 */
package dev.raltazo.app.util

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object FileUtil {

    private suspend fun writeToCache(context: Context, subDir: String, fileName: String, bytes: ByteArray): File =
        withContext(Dispatchers.IO) {
            // The mkdirs result is ignored, so an existing folder is fine. A file with the same
            // name is overwritten.
            val dir = File(context.cacheDir, subDir).apply { mkdirs() }
            File(dir, fileName).also { it.writeBytes(bytes) }
        }

    suspend fun saveAndShareZip(context: Context, fileName: String, bytes: ByteArray) {
        val safeFileName = fileName.ifBlank { "entrega.zip" }
        // The suffix check ignores case, so "x.ZIP" is kept as it is and "x" becomes "x.zip".
        val zipFileName = if (safeFileName.endsWith(".zip", ignoreCase = true)) safeFileName else "$safeFileName.zip"
        val file = writeToCache(context, "downloads", zipFileName, bytes)
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "application/zip"
            putExtra(Intent.EXTRA_STREAM, uri)
            // The read grant lets the receiving app open the content URI. NEW_TASK allows the
            // launch from a context that is not an Activity.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
        }
        context.startActivity(Intent.createChooser(intent, "Guardar entrega ZIP").apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        })
    }

    /**
     * Only writes the file and returns it; nothing is shared.
     */
    suspend fun saveMediaToCache(context: Context, fileName: String, bytes: ByteArray): File =
        writeToCache(context, "media", fileName, bytes)

    suspend fun saveAndShareMedia(context: Context, fileName: String, bytes: ByteArray) {
        val file = writeToCache(context, "media", fileName, bytes)
        // The type comes from the file extension, checked without case. Any other extension is
        // sent as image/jpeg.
        val mimeType = when {
            fileName.endsWith(".mp4", true) || fileName.endsWith(".mov", true) || fileName.endsWith(".webm", true) -> "video/*"
            fileName.endsWith(".png", true) -> "image/png"
            fileName.endsWith(".gif", true) -> "image/gif"
            fileName.endsWith(".webp", true) -> "image/webp"
            else -> "image/jpeg"
        }
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = mimeType
            putExtra(Intent.EXTRA_STREAM, uri)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
        }
        context.startActivity(Intent.createChooser(intent, "Guardar archivo").apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        })
    }
}
