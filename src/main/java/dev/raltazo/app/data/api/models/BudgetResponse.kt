package dev.raltazo.app.data.api.models

// ═══════════════════════════════════════════════════════════════════════════
// BUDGET RESPONSES
// ═══════════════════════════════════════════════════════════════════════════

data class BudgetResponse(
    val ok: Boolean = false,
    val error: String? = null,
    val budget: BudgetDetail? = null
)
