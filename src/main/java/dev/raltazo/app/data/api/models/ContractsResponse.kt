/*
 * Reply for a list of contracts, where contracts can be null rather than empty.
 */
package dev.raltazo.app.data.api.models

data class ContractsResponse(
    val ok: Boolean = false,
    val error: String? = null,
    val contracts: List<Contract>? = null
)
