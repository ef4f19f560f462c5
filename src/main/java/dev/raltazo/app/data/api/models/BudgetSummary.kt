/*
 * Describes one budget in a list. Unlike the response wrappers, its fields have no defaults, and
 * id, total and token are non-null.
 */
package dev.raltazo.app.data.api.models

data class BudgetSummary(
    val id: Int,
    val budget_number: String?,
    val title: String?,
    val status: String?,
    val status_label: String?,
    val total: Double,
    val created_at: String?,
    val valid_until: String?,
    val token: String,
    val view_url: String?,
    val pdf_url: String?
)
