/*
 * Reply for a list of invoices, where invoices can be null as well as empty.
 */
package dev.raltazo.app.data.api.models

data class InvoicesResponse(
    val ok: Boolean = false,
    val error: String? = null,
    val invoices: List<Invoice>? = null
)
