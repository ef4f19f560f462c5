package dev.raltazo.app.data.api.models

// ========== Budgets ==========

data class BudgetDetail(
    val id: Int,
    val budget_number: String?,
    val title: String?,
    val description: String?,
    val status: String?,
    val status_label: String?,
    val subtotal: Double,
    val tax_rate: Double,
    val tax_amount: Double,
    val total: Double,
    val deposit_amount: Double?,
    val deposit_percentage: Double?,
    val valid_until: String?,
    val created_at: String?,
    val items: List<BudgetItem>? = null,
    val view_url: String?,
    val pdf_url: String?
)
