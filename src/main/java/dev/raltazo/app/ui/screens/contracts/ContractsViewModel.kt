/*
 * Loads the contract list on creation and downloads one contract PDF at a time, publishing every
 * change as a new ContractsUiState copy through a StateFlow. Each coroutine first marks work in
 * progress, then copies the repository data or error message into the state. A downloaded PDF
 * stays in the state until clearPdfBytes is called.
 */
package dev.raltazo.app.ui.screens.contracts

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dev.raltazo.app.data.api.models.Contract
import dev.raltazo.app.data.repository.ApiResult
import dev.raltazo.app.data.repository.LvwsRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class ContractsViewModel(private val repository: LvwsRepository) : ViewModel() {
    private val _state = MutableStateFlow(ContractsUiState())
    val state: StateFlow<ContractsUiState> = _state

    init { load() }

    fun load() {
        viewModelScope.launch {
            // Clearing error here hides an old failure message while a retry runs; the current
            // contract list is kept until new data arrives.
            _state.value = _state.value.copy(loading = true, error = null)
            when (val res = repository.getContracts()) {
                is ApiResult.Success -> _state.value = _state.value.copy(loading = false, contracts = res.data)
                is ApiResult.Error -> _state.value = _state.value.copy(loading = false, error = res.message)
            }
        }
    }

    fun downloadPdf(contract: Contract, action: ContractPdfAction) {
        // One PDF at a time: the state holds a single downloading row and a single result.
        if (_state.value.downloadingId != null) return
        viewModelScope.launch {
            // Earlier bytes, action and error are reset so only this download's outcome is shown.
            _state.value = _state.value.copy(downloadingId = contract.id, pdfBytes = null, pdfAction = null, pdfError = null)
            // On success the file name uses the contract number, or the id when it is null, for
            // example Contrato_42.pdf.
            when (val res = repository.downloadContractPdf(contract.id)) {
                is ApiResult.Success -> _state.value = _state.value.copy(
                    downloadingId = null,
                    pdfBytes = res.data,
                    pdfAction = action,
                    pdfFileName = "Contrato_${contract.contract_number ?: contract.id}.pdf",
                )
                is ApiResult.Error -> _state.value = _state.value.copy(downloadingId = null, pdfError = res.message)
            }
        }
    }

    fun clearPdfBytes() {
        // Called once the bytes have been handled; pdfError is left as it is.
        _state.value = _state.value.copy(pdfBytes = null, pdfAction = null, pdfFileName = null)
    }
}
