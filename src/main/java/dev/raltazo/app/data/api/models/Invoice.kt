/*
 * One invoice: id and amount can never be null, while every text field, created_at included, may
 * be null.
 */
package dev.raltazo.app.data.api.models

data class Invoice(
    val id: Int,
    val invoice_number: String?,
    val budget_number: String?,
    val budget_title: String?,
    val invoice_kind: String?,
    val payment_source: String?,
    val amount: Double,
    val created_at: String?
)
