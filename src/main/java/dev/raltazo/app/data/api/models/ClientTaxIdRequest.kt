package dev.raltazo.app.data.api.models

/**
 * nif is required; vat_id, billing_email and address are optional and left out of the JSON when
 * null.
 */
data class ClientTaxIdRequest(
    val nif: String,
    val vat_id: String? = null,
    val billing_email: String? = null,
    val address: String? = null,
)
