package dev.raltazo.app.ui.screens.maintenance

import dev.raltazo.app.data.api.models.MaintenancePaymentMethod
import dev.raltazo.app.data.api.models.MaintenanceProject

/**
 * The defaults describe the first frame: loading starts true before any status arrives, and every
 * other field starts empty, null or false.
 */
data class MaintenanceUiState(
  val loading: Boolean = true,
  val error: String? = null,
  val project: MaintenanceProject? = null,
  val paymentMethods: List<MaintenancePaymentMethod> = emptyList(),
  val stripeSandbox: Boolean = false,
  val selectedPmId: String? = null,
  val actionMessage: String? = null,
  val actionError: String? = null,
  val actionLoading: Boolean = false,
  val addingCard: Boolean = false,
  val setupClientSecret: String? = null,
  val setupPublishableKey: String? = null
)
