/*
 * Drives a maintenance-billing screen for one client project: it loads the project's maintenance
 * status and saved cards, lets the user pick, assign, remove or add a card, and activates, pauses
 * or resumes charges. Every result is written into one MutableStateFlow of MaintenanceUiState
 * through copy, which the screen observes. Each action launches in viewModelScope and sets a busy
 * flag. On success it sets a message and calls loadStatus to refresh; on failure it stores
 * actionError. Adding a card runs startAddCard first, then one of onCardSetupCompleted,
 * onCardSetupCancelled or onCardSetupFailed.
 */
package dev.raltazo.app.ui.screens.maintenance

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dev.raltazo.app.data.repository.ApiResult
import dev.raltazo.app.data.repository.LvwsRepository
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * clientProjectId is fixed for the instance and passed to every project-scoped repository call;
 * detachPm and the card-list fetch do not use it.
 */
class MaintenanceViewModel(
    private val repository: LvwsRepository,
    private val clientProjectId: Int
) : ViewModel() {

    private val _state = MutableStateFlow(MaintenanceUiState())
    /**
     * Exposed as a read-only StateFlow so only this class can change the state.
     */
    val state: StateFlow<MaintenanceUiState> = _state

    init {
        // Status is requested as soon as the ViewModel is created, so the screen needs no explicit
        // first load.
        loadStatus()
    }

    fun loadStatus() {
        viewModelScope.launch {
            // Only loading and error are reset, so the previous project, cards and message stay
            // visible while reloading; this is why action messages set just before loadStatus
            // survive the refresh.
            _state.value = _state.value.copy(loading = true, error = null)
            when (val result = repository.getMaintenanceStatus(clientProjectId)) {
                is ApiResult.Success -> {
                    val project = result.data.project
                    _state.value = _state.value.copy(
                        loading = false,
                        project = result.data.project,
                        paymentMethods = result.data.payment_methods.orEmpty(),
                        stripeSandbox = result.data.stripe_sandbox,
                        selectedPmId = project?.maintenance_stripe_pm_id ?: _state.value.selectedPmId
                    )
                    // This notice replaces any message already shown, including one set by the
                    // action that triggered this reload.
                    if (result.data.maintenance_pm_obsolete_cleared) {
                        _state.value = _state.value.copy(
                            message = "La tarjeta guardada ya no existe en Stripe y ha sido desvinculada. Selecciona otra o añade una nueva."
                        )
                    }
                }
                is ApiResult.Error -> _state.value = _state.value.copy(loading = false, error = result.message)
            }
        }
    }

    fun selectPm(pmId: String) {
        // Local only; nothing reaches the server until useSelectedPm runs.
        _state.value = _state.value.copy(selectedPmId = pmId)
    }

    fun useSelectedPm() {
        // Does nothing when no card is selected.
        val pmId = _state.value.selectedPmId ?: return
        viewModelScope.launch {
            _state.value = _state.value.copy(isSaving = true, actionError = null, message = null)
            when (val result = repository.setMaintenancePaymentMethod(clientProjectId, pmId)) {
                is ApiResult.Success -> {
                    _state.value = _state.value.copy(
                        isSaving = false,
                        message = "Tarjeta asignada para los cobros de mantenimiento"
                    )
                    // Reloads so the project reflects the newly assigned card.
                    loadStatus()
                }
                is ApiResult.Error -> _state.value = _state.value.copy(isSaving = false, actionError = result.message)
            }
        }
    }

    fun detachPm(pmId: String) {
        viewModelScope.launch {
            _state.value = _state.value.copy(isSaving = true, actionError = null, message = null)
            when (val result = repository.detachMaintenancePaymentMethod(pmId)) {
                is ApiResult.Success -> {
                    _state.value = _state.value.copy(isSaving = false, message = "Tarjeta eliminada")
                    loadStatus()
                }
                is ApiResult.Error -> _state.value = _state.value.copy(isSaving = false, actionError = result.message)
            }
        }
    }

    /**
     * Uses its own isStartingCardSetup flag instead of isSaving and leaves message untouched.
     */
    fun startAddCard() {
        viewModelScope.launch {
            _state.value = _state.value.copy(isStartingCardSetup = true, actionError = null)
            when (val result = repository.createMaintenanceSetupIntent(clientProjectId)) {
                is ApiResult.Success -> {
                    val secret = result.data.client_secret
                    val publishableKey = result.data.stripe_publishable_key
                    // Both the client secret and the publishable key are needed; a response
                    // missing either is treated as a failure.
                    if (secret.isNullOrBlank() || publishableKey.isNullOrBlank()) {
                        _state.value = _state.value.copy(
                            isStartingCardSetup = false,
                            actionError = "No se pudo iniciar el guardado de tarjeta"
                        )
                        return@launch
                    }
                    // The secret and key stay set until one of the three onCardSetup callbacks
                    // clears them.
                    _state.value = _state.value.copy(
                        isStartingCardSetup = false,
                        pendingSetupClientSecret = secret,
                        stripePublishableKey = publishableKey
                    )
                }
                is ApiResult.Error -> _state.value = _state.value.copy(isStartingCardSetup = false, actionError = result.message)
            }
        }
    }

    fun onCardSetupCompleted() {
        // Snapshot taken synchronously before launching, so it holds the card ids from before
        // setup. Example: before {a, b}; fetched [a, b, c] gives c, fetched [a, b] gives b, and an
        // empty list gives null.
        val previousIds = _state.value.paymentMethods.map { it.id }.toSet()
        viewModelScope.launch {
            // Clearing the secret and key ends the pending setup before the card list is
            // refetched.
            _state.value = _state.value.copy(
                pendingSetupClientSecret = null,
                stripePublishableKey = null,
                isSaving = true
            )
            when (val result = repository.getMaintenancePaymentMethods()) {
                is ApiResult.Success -> {
                    val methods = result.data
                    // The newly saved card is the one not present before setup; fall back to the last one
                    val newMethod = methods.firstOrNull { it.id !in previousIds }
                        ?: methods.lastOrNull()
                    // Updates the list but not the selection; that happens through selectPm below.
                    _state.value = _state.value.copy(
                        isSaving = false,
                        paymentMethods = methods
                    )
                    if (newMethod != null) {
                        // selectPm updates state synchronously, so useSelectedPm reads the new id
                        // and assigns it on the server, which also triggers a reload.
                        selectPm(newMethod.id)
                        useSelectedPm()
                    } else {
                        _state.value = _state.value.copy(message = "Tarjeta guardada correctamente")
                    }
                }
                is ApiResult.Error -> {
                    // Even if the list fetch fails, the card setup itself finished, so success is
                    // reported and loadStatus retries the fetch.
                    _state.value = _state.value.copy(
                        isSaving = false,
                        message = "Tarjeta guardada correctamente"
                    )
                    loadStatus()
                }
            }
        }
    }

    fun onCardSetupCancelled() {
        // Cancelling clears the pending setup without recording any error.
        _state.value = _state.value.copy(pendingSetupClientSecret = null, stripePublishableKey = null)
    }

    fun onCardSetupFailed(message: String) {
        // The failure text comes from the caller and is shown as an action error.
        _state.value = _state.value.copy(
            pendingSetupClientSecret = null,
            stripePublishableKey = null,
            actionError = message
        )
    }

    fun activate() {
        viewModelScope.launch {
            _state.value = _state.value.copy(isSaving = true, actionError = null, message = null)
            when (val result = repository.activateMaintenance(clientProjectId)) {
                is ApiResult.Success -> {
                    _state.value = _state.value.copy(
                        isSaving = false,
                        message = "Mantenimiento activado. Se ha cobrado el primer periodo."
                    )
                    loadStatus()
                }
                is ApiResult.Error -> _state.value = _state.value.copy(isSaving = false, actionError = result.message)
            }
        }
    }

    fun pause() {
        viewModelScope.launch {
            _state.value = _state.value.copy(isSaving = true, actionError = null, message = null)
            when (val result = repository.pauseMaintenance(clientProjectId)) {
                is ApiResult.Success -> {
                    // Unlike the other actions, the success message is the text returned by the
                    // server.
                    _state.value = _state.value.copy(isSaving = false, message = result.data)
                    loadStatus()
                }
                is ApiResult.Error -> _state.value = _state.value.copy(isSaving = false, actionError = result.message)
            }
        }
    }

    fun resume() {
        viewModelScope.launch {
            _state.value = _state.value.copy(isSaving = true, actionError = null, message = null)
            when (val result = repository.resumeMaintenance(clientProjectId)) {
                is ApiResult.Success -> {
                    _state.value = _state.value.copy(isSaving = false, message = "Cobros reanudados")
                    loadStatus()
                }
                is ApiResult.Error -> _state.value = _state.value.copy(isSaving = false, actionError = result.message)
            }
        }
    }
}
