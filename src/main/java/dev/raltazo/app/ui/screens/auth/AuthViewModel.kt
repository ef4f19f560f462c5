/*
 * Drives the login and register forms through one StateFlow of AuthUiState that both screens
 * observe. Each call sets loading, runs the repository call in viewModelScope, and then stores
 * either a success flag or message, or the error text.
 */
package dev.raltazo.app.ui.screens.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dev.raltazo.app.data.repository.ApiResult
import dev.raltazo.app.data.repository.LvwsRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** Inicio de sesión y registro; el repositorio guarda el token. */
class AuthViewModel(private val repository: LvwsRepository) : ViewModel() {

    private val _state = MutableStateFlow(AuthUiState())
    val state: StateFlow<AuthUiState> = _state

    fun login(email: String, password: String) {
        viewModelScope.launch {
            _state.value = _state.value.copy(loading = true, error = null)
            // Only the email is trimmed. The password is passed exactly as typed.
            when (val result = repository.login(email.trim(), password)) {
                is ApiResult.Success -> _state.value = _state.value.copy(loading = false, loggedIn = true)
                is ApiResult.Error -> _state.value = _state.value.copy(loading = false, error = result.message)
            }
        }
    }

    fun register(email: String, password: String, passwordConfirm: String) {
        viewModelScope.launch {
            // successMessage is cleared as well, so a message from an earlier registration does
            // not show during a new attempt.
            _state.value = _state.value.copy(loading = true, error = null, successMessage = null)
            when (val result = repository.register(email.trim(), password, passwordConfirm)) {
                is ApiResult.Success -> _state.value = _state.value.copy(loading = false, successMessage = result.data)
                is ApiResult.Error -> _state.value = _state.value.copy(loading = false, error = result.message)
            }
        }
    }

    /**
     * Clears only the error and leaves loading and the success fields as they are.
     */
    fun clearError() {
        _state.value = _state.value.copy(error = null)
    }
}
