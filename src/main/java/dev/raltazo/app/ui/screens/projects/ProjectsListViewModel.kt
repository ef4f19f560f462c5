/*
 * Loads the project list for its screen and exposes it as a StateFlow of ProjectsListUiState. load
 * sets loading, then stores either the projects or the error message.
 */
package dev.raltazo.app.ui.screens.projects

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dev.raltazo.app.data.repository.ApiResult
import dev.raltazo.app.data.repository.LvwsRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class ProjectsListViewModel(
    private val repository: LvwsRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(ProjectsListUiState())
    val state: StateFlow<ProjectsListUiState> = _state

    init {
        // Loading starts as soon as the ViewModel is created. The screen calls load again to
        // retry.
        load()
    }

    fun load() {
        viewModelScope.launch {
            _state.value = _state.value.copy(loading = true, error = null)
            when (val result = repository.getProjects()) {
                is ApiResult.Success ->
                    _state.value = _state.value.copy(loading = false, projects = result.data)
                is ApiResult.Error ->
                    _state.value = _state.value.copy(loading = false, error = result.message)
            }
        }
    }
}
