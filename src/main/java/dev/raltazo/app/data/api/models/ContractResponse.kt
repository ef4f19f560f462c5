/*
 * Reply for one contract: ok defaults to false, and error, contract and message may be null.
 */
package dev.raltazo.app.data.api.models

data class ContractResponse(
    val ok: Boolean = false,
    val error: String? = null,
    val contract: Contract? = null,
    val message: String? = null
)
