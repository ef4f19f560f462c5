/*
 * Writes PDF bytes to a "pdfs" cache folder and then either opens the file in a viewer or offers
 * it through a share chooser. A file with the same name is overwritten on each call.
 */
package dev.raltazo.app.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object PdfUtil {

    private suspend fun writeToCache(context: Context, fileName: String, bytes: ByteArray): File =
        withContext(Dispatchers.IO) {
            val directory = File(context.cacheDir, "pdfs").apply { mkdirs() }
            File(directory, fileName).also { file -> file.writeBytes(bytes) }
        }

    suspend fun openPdf(context: Context, fileName: String, bytes: ByteArray) {
        val file = writeToCache(context, fileName, bytes)
        val uri: Uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/pdf")
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
        }
        // Any launch failure falls through to sharePdf, including having no app that handles
        // ACTION_VIEW for PDFs. sharePdf writes the same bytes again to the same file.
        try {
            context.startActivity(intent)
        } catch (_: Exception) {
            // No PDF viewer available: fall back to the share sheet
            sharePdf(context, fileName, bytes)
        }
    }

    suspend fun sharePdf(context: Context, fileName: String, bytes: ByteArray) {
        val file = writeToCache(context, fileName, bytes)
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "application/pdf"
            putExtra(Intent.EXTRA_STREAM, uri)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
        }
        // The chooser needs its own NEW_TASK flag because the context may not be an Activity.
        context.startActivity(Intent.createChooser(intent, "Compartir PDF").apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        })
    }
}
