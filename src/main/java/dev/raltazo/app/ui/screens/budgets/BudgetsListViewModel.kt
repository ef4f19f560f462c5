/*
 * Loads budget summaries from the repository and exposes the result as a read-only state flow for
 * the list screen. Loading starts once when the view model is created, and calling load again
 * repeats it.
 */
package dev.raltazo.app.ui.screens.budgets

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dev.raltazo.app.data.repository.ApiResult
import dev.raltazo.app.data.repository.LvwsRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class BudgetsListViewModel(
    private val repository: LvwsRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(BudgetsListUiState())
    val state: StateFlow<BudgetsListUiState> = _state

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            // Clearing the error here means a retry after a failure shows loading rather than the
            // old message, and budgets from earlier loads stay visible.
            _state.value = _state.value.copy(loading = true, error = null)
            when (val result = repository.getBudgets()) {
                is ApiResult.Success ->
                    _state.value = _state.value.copy(loading = false, budgets = result.data)
                is ApiResult.Error ->
                    _state.value = _state.value.copy(loading = false, error = result.message)
            }
        }
    }
}
