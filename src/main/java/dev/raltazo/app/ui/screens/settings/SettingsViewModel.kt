/*
 * Keeps the settings screen state in one StateFlow and fills it from LvwsRepository. load fetches
 * the notification prefs. update shows a changed set at once and then saves it. logout ends the
 * session and raises a flag for the screen. Every step replaces the whole SettingsUiState through
 * copy, so the screen always sees one consistent snapshot.
 */
package dev.raltazo.app.ui.screens.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dev.raltazo.app.data.api.models.NotificationPrefs
import dev.raltazo.app.data.repository.ApiResult
import dev.raltazo.app.data.repository.LvwsRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class SettingsViewModel(private val repository: LvwsRepository) : ViewModel() {

    private val _state = MutableStateFlow(SettingsUiState())
    val state: StateFlow<SettingsUiState> = _state

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            // When the request fails, prefs keep the values they had before, and only error is
            // set.
            _state.value = _state.value.copy(loading = true, error = null)
            when (val result = repository.getNotificationSettings()) {
                is ApiResult.Success -> _state.value = _state.value.copy(loading = false, prefs = result.data)
                is ApiResult.Error -> _state.value = _state.value.copy(loading = false, error = result.message)
            }
        }
    }

    /** Shows the change at once and saves it; a failed save puts the previous values back. */
    fun update(prefs: NotificationPrefs) {
        // Read before the coroutine starts, so previous holds the values that were shown when the
        // switch was touched.
        val previous = _state.value.prefs
        viewModelScope.launch {
            _state.value = _state.value.copy(prefs = prefs, saving = true, message = null, saveError = null)
            when (val result = repository.updateNotificationSettings(prefs)) {
                is ApiResult.Success -> _state.value = _state.value.copy(saving = false, message = result.data)
                is ApiResult.Error -> _state.value = _state.value.copy(saving = false, prefs = previous, saveError = result.message)
            }
        }
    }

    fun logout() {
        viewModelScope.launch {
            repository.logout()
            // Set only after repository.logout returns, so the screen leaves only once the
            // repository has finished logging out.
            _state.value = _state.value.copy(loggedOut = true)
        }
    }
}
