/*
 * Turns raw API values into Spanish display strings: euro amounts, dates, durations, file sizes
 * and status labels. Most missing values show as "—", and unknown codes are shown as they arrived.
 */
package dev.raltazo.app.util

import java.text.SimpleDateFormat
import java.util.Locale

object Formatters {

    fun eur(amount: Double?): String {
        if (amount == null) return "—"
        // The German locale gives dot grouping and comma decimals, so 1234.5 becomes "1.234,50 €".
        return "%,.2f €".format(Locale.GERMANY, amount)
    }

    fun date(raw: String?): String {
        if (raw.isNullOrBlank()) return "—"
        val normalized = raw.replace("T", " ")
        val formats = listOf("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd")
        formats.forEach { pattern ->
            try {
                // The input is cut to the pattern's length (19 or 10 characters), so any trailing
                // zone or fraction is ignored. The return inside the inline forEach leaves date()
                // on the first pattern that parses, and a failure moves on to the next pattern.
                val input = SimpleDateFormat(pattern, Locale.getDefault()).parse(normalized.take(pattern.length)) ?: return@forEach
                return SimpleDateFormat("d MMM yyyy", Locale("es", "ES")).format(input)
            } catch (_: Exception) {
            }
        }
        // If no pattern parses, the raw text is shown unchanged.
        return raw
    }

    fun dateTime(raw: String?): String {
        if (raw.isNullOrBlank()) return "—"
        val normalized = raw.replace("T", " ")
        return try {
            // This needs both date and time. A date-only string fails to parse and is returned as
            // raw.
            val input = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(normalized.take(19)) ?: return raw
            SimpleDateFormat("d MMM yyyy, HH:mm", Locale("es", "ES")).format(input)
        } catch (_: Exception) {
            raw
        }
    }

    fun workDuration(totalSeconds: Long): String {
        if (totalSeconds <= 0) return "0h 0m"
        val hours = totalSeconds / 3600
        // Leftover seconds are dropped, so 3725 gives "1h 2m".
        val minutes = (totalSeconds % 3600) / 60
        return "${hours}h ${minutes}m"
    }

    fun projectStatusLabel(status: String?): String = when (status) {
        "planning" -> "Planificación"
        "in_progress" -> "En progreso"
        "review" -> "Revisión"
        "completed" -> "Completado"
        "on_hold" -> "En pausa"
        "cancelled" -> "Cancelado"
        null -> "—"
        else -> status
    }

    fun budgetStatusLabel(status: String?): String = when (status) {
        "draft" -> "Borrador"
        "sent" -> "Enviado"
        "accepted" -> "Aceptado"
        "rejected" -> "Rechazado"
        "expired" -> "Expirado"
        "paid" -> "Pagado"
        "partial" -> "Pago parcial"
        null -> "—"
        else -> status
    }

    fun maintenanceStatusLabel(status: String?): String = when (status) {
        "active" -> "Activo"
        "paused" -> "Pausado"
        "past_due" -> "Pago pendiente"
        "inactive" -> "Inactivo"
        // Unlike the other labels, a missing status reads as inactive rather than "—".
        null -> "Inactivo"
        else -> status
    }

    fun invoiceKindLabel(kind: String?): String = when (kind) {
        "full" -> "Pago total"
        "partial" -> "Pago parcial"
        null -> "—"
        else -> kind
    }

    fun paymentSourceLabel(source: String?): String = when (source) {
        "manual" -> "Manual"
        "stripe" -> "Tarjeta (Stripe)"
        null -> "—"
        else -> source
    }

    /**
     * Null and unknown intervals both fall through to "Sin definir".
     */
    fun billingIntervalLabel(interval: String?): String = when (interval) {
        "monthly" -> "Mensual"
        "yearly" -> "Anual"
        else -> "Sin definir"
    }

    fun fileSize(bytes: Int?): String {
        if (bytes == null || bytes <= 0) return "—"
        return when {
            // Units are binary. For example, 1536 bytes gives "2 KB" because 1.5 is rounded half
            // up, and 1572864 gives "1,5 MB".
            bytes >= 1_048_576 -> "%.1f MB".format(Locale.GERMANY, bytes / 1_048_576.0)
            bytes >= 1024 -> "%.0f KB".format(Locale.GERMANY, bytes / 1024.0)
            else -> "$bytes B"
        }
    }

    fun mediaTypeLabel(type: String?): String = when (type) {
        "image" -> "Imagen"
        "video" -> "Vídeo"
        null -> "Archivo"
        else -> type
    }
}
