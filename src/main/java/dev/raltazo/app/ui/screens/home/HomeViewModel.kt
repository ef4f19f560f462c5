/*
 * Fetches the client profile from the repository when the ViewModel is created and on each load()
 * call, and exposes the outcome as a HomeUiState through a read-only StateFlow. Each run first
 * marks loading, then fills in the profile data or stores the error message.
 */
package dev.raltazo.app.ui.screens.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dev.raltazo.app.data.api.models.MeResponse
import dev.raltazo.app.data.repository.ApiResult
import dev.raltazo.app.data.repository.LvwsRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** ViewModel: lädt das Kundenprofil für den Home-Screen. */
class HomeViewModel(private val repository: LvwsRepository) : ViewModel() {

    private val _state = MutableStateFlow(HomeUiState())
    val state: StateFlow<HomeUiState> = _state

    init { load() }

    fun load() {
        viewModelScope.launch {
            // Clearing the old error here keeps a retry from showing a stale message while the new
            // request runs.
            _state.value = _state.value.copy(loading = true, error = null)
            when (val result = repository.getMe()) {
                is ApiResult.Success -> {
                    val data: MeResponse = result.data
                    // A missing support_email falls back to the default in HomeUiState, while
                    // client and siteUrl are taken as returned, even when null.
                    _state.value = _state.value.copy(
                        loading = false,
                        client = data.client,
                        supportEmail = data.support_email ?: "support@studio.example",
                        siteUrl = data.site_url,
                    )
                }
                is ApiResult.Error -> _state.value = _state.value.copy(
                    loading = false,
                    error = result.message,
                )
            }
        }
    }
}
