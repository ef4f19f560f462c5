/*
 * Loads one contract by id into a single ContractDetailUiState and runs its signing flow:
 * fetching, collecting a tax id and billing details, signing with a drawn signature, and
 * downloading the PDF. Repository calls run in viewModelScope, and each result replaces the state
 * with a copy of the current value. The needsTaxId gate is set by applyContract, cleared by a
 * successful save or signature, and checked before both signing and the PDF download.
 */
package dev.raltazo.app.ui.screens.contracts

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dev.raltazo.app.data.api.models.Contract
import dev.raltazo.app.data.repository.ApiResult
import dev.raltazo.app.data.repository.LvwsRepository

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class ContractDetailViewModel(
    private val repository: LvwsRepository,
    private val contractId: Int,
) : ViewModel() {

    /**
     * Holds the whole screen state; each write is a copy of the current value, so fields not named
     * in that copy keep what they had.
     */
    private val _state = MutableStateFlow(ContractDetailUiState())
    val state: StateFlow<ContractDetailUiState> = _state

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            // signError is cleared as well, so a reload starts without an earlier signing message.
            _state.value = _state.value.copy(loading = true, error = null, signError = null)
            when (val result = repository.getContract(contractId)) {
                is ApiResult.Success -> applyContract(result.data)
                is ApiResult.Error -> {
                    _state.value = _state.value.copy(loading = false, error = result.message)
                }
            }
        }
    }

    /**
     * Maps a fetched or saved contract into the state. The gate opens only when the nif fails
     * isValidTaxId and the status is pending_signature or draft, so no other status is blocked.
     * The signer name is signer_name if not blank, else client_name, and a tax id the user has
     * already typed wins over the contract's nif.
     */
    private fun applyContract(contract: Contract, loading: Boolean = false) {
        val nif = contract.client_nif.orEmpty().trim()
        val needs = needsTaxId(nif) && contract.status in listOf("pending_signature", "draft")
        _state.value = _state.value.copy(
            loading = loading,
            contract = contract,
            signerName = contract.signer_name?.ifBlank { null } ?: contract.client_name.orEmpty(),
            taxId = _state.value.taxId.ifBlank { nif },
            needsTaxId = needs,
            taxIdError = null,
        )
    }

    fun updateSignerName(name: String) {
        _state.value = _state.value.copy(signerName = name)
    }

    fun updateTaxId(value: String) {
        _state.value = _state.value.copy(taxId = value, taxIdError = null)
    }

    fun onClientVatIdChange(value: String) {
        _state.value = _state.value.copy(clientVatId = value, taxIdError = null)
    }

    fun onBillingEmailChange(value: String) {
        _state.value = _state.value.copy(billingEmail = value, taxIdError = null)
    }

    fun onClientAddressChange(value: String) {
        _state.value = _state.value.copy(clientAddress = value, taxIdError = null)
    }

    /**
     * The trimmed value is checked locally first; an invalid one sets taxIdError and never reaches
     * the repository.
     */
    fun saveTaxId() {
        val dni = _state.value.taxId.trim()
        if (!isValidTaxId(dni)) {
            _state.value = _state.value.copy(taxIdError = "Indica un DNI/NIE/CIF válido (8–16 caracteres)")
            return
        }
        viewModelScope.launch {
            _state.value = _state.value.copy(savingTaxId = true, taxIdError = null, taxIdSuccess = null)
            val s = _state.value
            // Optional billing fields are trimmed and sent as null when blank.
            when (val result = repository.saveContractClientTaxId(
                contractId,
                dni,
                vatId = s.clientVatId.trim().ifBlank { null },
                billingEmail = s.billingEmail.trim().ifBlank { null },
                address = s.clientAddress.trim().ifBlank { null },
            )) {
                is ApiResult.Success -> {
                    applyContract(result.data)
                    // needsTaxId is forced to false even if the returned nif would still fail the
                    // local check, so any successful save unblocks signing.
                    _state.value = _state.value.copy(
                        needsTaxId = false,
                        savingTaxId = false,
                        taxIdSuccess = "DNI/CIF guardado. Ya puedes firmar.",
                    )
                }
                is ApiResult.Error -> {
                    _state.value = _state.value.copy(savingTaxId = false, taxIdError = result.message)
                }
            }
        }
    }

    /**
     * Guards run in order (tax id gate, blank signer name, signature string under 100 characters),
     * and each sets signError and returns before any request.
     */
    fun sign(signaturePngBase64: String) {
        if (_state.value.needsTaxId) {
            _state.value = _state.value.copy(signError = "Debes indicar tu DNI/CIF antes de firmar")
            return
        }
        val name = _state.value.signerName.trim()
        if (name.isBlank()) {
            _state.value = _state.value.copy(signError = "Indica el nombre del firmante")
            return
        }
        if (signaturePngBase64.length < 100) {
            _state.value = _state.value.copy(signError = "Dibuja tu firma manuscrita")
            return
        }
        viewModelScope.launch {
            _state.value = _state.value.copy(signing = true, signError = null, signSuccess = null)
            when (val result = repository.signContract(contractId, signaturePngBase64, name)) {
                is ApiResult.Success -> {
                    _state.value = _state.value.copy(
                        contract = result.data,
                        needsTaxId = false,
                        signing = false,
                        signSuccess = "Contrato firmado correctamente",
                    )
                }
                is ApiResult.Error -> {
                    // A server complaint about the tax id sends the user back to the tax id form
                    _state.value = _state.value.copy(
                        signing = false,
                        signError = result.message,
                        needsTaxId = result.message.contains("DNI", ignoreCase = true) ||
                            result.message.contains("CIF", ignoreCase = true) ||
                            result.message.contains("NIE", ignoreCase = true),
                    )
                }
            }
        }
    }

    fun downloadPdf(action: ContractPdfAction) {
        // Without a loaded contract the call does nothing and sets no error.
        val contract = _state.value.contract ?: return
        if (_state.value.needsTaxId) {
            _state.value = _state.value.copy(
                pdfError = "Indica tu DNI/CIF antes de ver el contrato",
            )
            return
        }
        viewModelScope.launch {
            // Earlier bytes and action are cleared before the request, so a failed download leaves
            // no PDF from a previous call.
            _state.value = _state.value.copy(
                isPdfLoading = true,
                pdfBytes = null,
                pdfAction = null,
                pdfError = null,
            )
            when (val result = repository.downloadContractPdf(contract.id)) {
                is ApiResult.Success -> {
                    _state.value = _state.value.copy(
                        isPdfLoading = false,
                        pdfBytes = result.data,
                        pdfAction = action,
                        pdfFileName = "Contrato_${contract.contract_number ?: contract.id}.pdf",
                    )
                }
                is ApiResult.Error -> {
                    _state.value = _state.value.copy(
                        isPdfLoading = false,
                        pdfError = result.message,
                    )
                }
            }
        }
    }

    /**
     * Resets bytes, action and file name together; isPdfLoading and pdfError keep their values.
     */
    fun clearPdfBytes() {
        _state.value = _state.value.copy(pdfBytes = null, pdfAction = null, pdfFileName = null)
    }

    companion object {
        fun needsTaxId(nif: String): Boolean = !isValidTaxId(nif)

        fun isValidTaxId(raw: String): Boolean {
            // Ignore whitespace and common separators before checking length and characters
            val s = raw.trim().uppercase()
                .replace("\\s+".toRegex(), "")
                .replace(".", "")
                .replace(",", "")
                .replace("_", "")
            // until 17 accepts lengths 8 to 16 after cleanup; for example " 12.345.678-z " becomes
            // "12345678-Z", 10 characters, and passes.
            if (s.length !in 8 until 17) return false
            return s.matches(Regex("^[A-Z0-9\\-]+$"))
        }
    }
}
