/*
 * One budget line with quantity, unit price and total; description may be null.
 */
package dev.raltazo.app.data.api.models

data class BudgetItem(
    val description: String?,
    val quantity: Double,
    val unit_price: Double,
    val total: Double
)
