/*
 * Maps status strings from projects, budgets, maintenance and contracts to a BadgeTone and draws
 * that tone as a rounded text pill. Callers pick the tone function for their domain and pass its
 * result to StatusBadge, which turns it into a colour through toneColor. In every tone function,
 * an unknown or null status falls back to NEUTRAL.
 */
package dev.raltazo.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import dev.raltazo.app.ui.theme.LvCyan
import dev.raltazo.app.ui.theme.LvError
import dev.raltazo.app.ui.theme.LvGreen
import dev.raltazo.app.ui.theme.LvTextMuted
import dev.raltazo.app.ui.theme.LvWarning

@Composable
fun StatusBadge(
    text: String,
    tone: BadgeTone,
    modifier: Modifier = Modifier,
) {
    // One colour drives both the text and, at 16% alpha, the pill background, so each tone gives a
    // matching pair.
    val color = toneColor(tone)
    // The clip is applied before the background so that the fill takes the rounded shape.
    Text(
        text = text,
        modifier = modifier
            .clip(RoundedCornerShape(20.dp))
            .background(color.copy(alpha = 0.16f))
            .padding(horizontal = 12.dp, vertical = 6.dp),
        color = color,
        style = MaterialTheme.typography.labelSmall,
    )
}

private fun toneColor(tone: BadgeTone): Color = when (tone) {
    BadgeTone.NEUTRAL -> LvTextMuted
    BadgeTone.INFO -> LvCyan
    BadgeTone.SUCCESS -> LvGreen
    BadgeTone.WARNING -> LvWarning
    BadgeTone.DANGER -> LvError
}

/**
 * "planning" and "on_hold" are listed explicitly, but they get the same NEUTRAL tone that the else
 * branch gives.
 */
fun projectStatusTone(status: String?): BadgeTone = when (status) {
    "completed" -> BadgeTone.SUCCESS
    "in_progress" -> BadgeTone.INFO
    "review" -> BadgeTone.WARNING
    "cancelled" -> BadgeTone.DANGER
    "planning", "on_hold" -> BadgeTone.NEUTRAL
    else -> BadgeTone.NEUTRAL
}

fun budgetStatusTone(status: String?): BadgeTone = when (status) {
    "paid" -> BadgeTone.SUCCESS
    "partial" -> BadgeTone.INFO
    "sent" -> BadgeTone.WARNING
    "accepted" -> BadgeTone.INFO
    "rejected", "expired" -> BadgeTone.DANGER
    else -> BadgeTone.NEUTRAL
}

fun maintenanceStatusTone(status: String?): BadgeTone = when (status) {
    "active" -> BadgeTone.SUCCESS
    "past_due" -> BadgeTone.DANGER
    "paused" -> BadgeTone.NEUTRAL
    else -> BadgeTone.NEUTRAL
}

fun contractStatusTone(status: String?): BadgeTone = when (status) {
    "signed" -> BadgeTone.SUCCESS
    "pending_signature" -> BadgeTone.WARNING
    "draft" -> BadgeTone.NEUTRAL
    "revoked", "cancelled" -> BadgeTone.DANGER
    else -> BadgeTone.NEUTRAL
}

/**
 * Only known statuses get a Spanish label. Any other status is shown as its raw string, for
 * example "expired" stays "expired", and null shows a dash.
 */
fun contractStatusLabel(status: String?): String = when (status) {
    "signed" -> "Firmado"
    "pending_signature" -> "Pendiente de firma"
    "draft" -> "Borrador"
    "revoked" -> "Revocado"
    "cancelled" -> "Cancelado"
    else -> status ?: "—"
}
