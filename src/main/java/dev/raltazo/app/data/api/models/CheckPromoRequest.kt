package dev.raltazo.app.data.api.models

// ═══════════════════════════════════════════════════════════════════════════
// PROMO CODE REQUESTS & RESPONSES
// ═══════════════════════════════════════════════════════════════════════════

data class CheckPromoRequest(
    val promo_code: String,
    val amount: Double
)
