/*
 * Contract record holding the studio and client party details, an HTML body, signing metadata and
 * string timestamps. Every field has a default, so a partial payload still builds a complete
 * object.
 */
package dev.raltazo.app.data.api.models

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor. Gson can use it, and
 * missing keys keep their defaults, such as id 0 and has_signature false. Under default naming the
 * snake_case property names are the JSON keys. Only requiresVatId is renamed, and it is read from
 * requires_vat_id.
 */
data class Contract(
    val id: Int = 0,
    val contract_number: String? = null,
    val client_id: Int? = null,
    val client_project_id: Int? = null,
    val budget_id: Int? = null,
    val studio_name: String? = null,
    val studio_nif: String? = null,
    val studio_address: String? = null,
    val studio_email: String? = null,
    val client_name: String? = null,
    val client_nif: String? = null,
    val client_address: String? = null,
    val client_email: String? = null,
    val client_company: String? = null,
    val title: String? = null,
    val body_html: String? = null,
    val status: String? = null,
    val signed_at: String? = null,
    val signer_name: String? = null,
    val content_sha256: String? = null,
    val sign_channel: String? = null,
    val created_at: String? = null,
    val updated_at: String? = null,
    val sent_at: String? = null,
    val has_signature: Boolean = false,
    /** The contract asks for a VAT ID besides the NIF (foreign or intra-EU clients). */
    @SerializedName("requires_vat_id") val requiresVatId: Boolean = false,
)
