package dev.raltazo.app.data.api.models

/**
 * Wraps the single non-null nif string, so the value is sent as a named field rather than a bare
 * string.
 */
data class ClientTaxIdRequest(
    val nif: String,
    val vat_id: String? = null,
    val billing_email: String? = null,
    val address: String? = null,
)
