/*
 * Holds the maintenance screen's immutable state, with defaults describing a screen that is still
 * loading and has no project, payment methods, messages or errors yet.
 */
package dev.raltazo.app.ui.screens.maintenance

import dev.raltazo.app.data.api.models.MaintenancePaymentMethod
import dev.raltazo.app.data.api.models.MaintenanceProject

/**
 * As a data class, copy can change single fields while keeping every other value as it was.
 */
data class MaintenanceUiState(
  val loading: Boolean = true,
  val error: String? = null,
  val project: MaintenanceProject? = null,
  val paymentMethods: List<MaintenancePaymentMethod> = emptyList(),
  val stripeSandbox: Boolean = false,
  val selectedPmId: String? = null,
  val message: String? = null,
  val actionError: String? = null,
  val isSaving: Boolean = false,
  val isStartingCardSetup: Boolean = false,
  val pendingSetupClientSecret: String? = null,
  val stripePublishableKey: String? = null
)
