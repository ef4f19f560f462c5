/*
 * Contract-signing payload that pairs signature_png with the signer's name; both are required.
 */
package dev.raltazo.app.data.api.models

data class SignContractRequest(
    val signature_png: String,
    val signer_name: String,
)
