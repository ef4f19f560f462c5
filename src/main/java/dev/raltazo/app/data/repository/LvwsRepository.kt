/*
 * Wraps every call made through ApiService in an ApiResult, so callers get either data or a
 * readable Spanish message with an optional HTTP code instead of an exception. Each public method
 * runs its Retrofit call through safeCall for JSON bodies or safeStreamCall for file downloads.
 * Both helpers switch to the IO dispatcher, turn non-2xx responses into errors via extractError
 * and defaultErrorForCode, and catch anything thrown. The private map and mapNotNullOrError
 * extensions then reshape a successful body while carrying an error through with its message and
 * code. Login and refreshToken write the session token to tokenStore and logout clears it; no
 * other method here touches stored session state.
 */
package dev.raltazo.app.data.repository

import com.google.gson.Gson

import dev.raltazo.app.data.api.ApiService
import dev.raltazo.app.data.api.RetrofitClient
import dev.raltazo.app.data.api.models.ApiErrorBody
import dev.raltazo.app.data.api.models.AppUpdateInfo
import dev.raltazo.app.data.api.models.BudgetDetail
import dev.raltazo.app.data.api.models.BudgetRespondResponse
import dev.raltazo.app.data.api.models.BudgetSummary
import dev.raltazo.app.data.api.models.CheckPromoRequest
import dev.raltazo.app.data.api.models.CheckPromoResponse
import dev.raltazo.app.data.api.models.ClientTaxIdRequest
import dev.raltazo.app.data.api.models.Contract
import dev.raltazo.app.data.api.models.DepositIntentRequest
import dev.raltazo.app.data.api.models.DepositPaymentRequest
import dev.raltazo.app.data.api.models.FinalIntentRequest
import dev.raltazo.app.data.api.models.FinalPaymentRequest
import dev.raltazo.app.data.api.models.Invoice
import dev.raltazo.app.data.api.models.LoginRequest
import dev.raltazo.app.data.api.models.LoginResponse
import dev.raltazo.app.data.api.models.MaintenanceActionResponse
import dev.raltazo.app.data.api.models.MaintenanceDetachPmRequest
import dev.raltazo.app.data.api.models.MaintenancePaymentMethod
import dev.raltazo.app.data.api.models.MaintenanceProjectActionRequest
import dev.raltazo.app.data.api.models.MaintenanceSetPmRequest
import dev.raltazo.app.data.api.models.MaintenanceSetupIntentRequest
import dev.raltazo.app.data.api.models.MaintenanceSetupIntentResponse
import dev.raltazo.app.data.api.models.MaintenanceStatusResponse
import dev.raltazo.app.data.api.models.MeResponse
import dev.raltazo.app.data.api.models.NotificationPrefs
import dev.raltazo.app.data.api.models.PaymentConfirmResponse
import dev.raltazo.app.data.api.models.PaymentIntentResponse
import dev.raltazo.app.data.api.models.Project
import dev.raltazo.app.data.api.models.RegisterRequest
import dev.raltazo.app.data.api.models.SignContractRequest
import dev.raltazo.app.data.api.models.StripeConfigResponse
import dev.raltazo.app.data.auth.TokenStore

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.ResponseBody

import retrofit2.Response

/**
 * Repositorio central. Todas las llamadas de red pasan por aquí.
 * - Convierte errores HTTP en ApiResult.Error con mensaje legible del servidor.
 * - Guarda el token de acceso en TokenStore.
 * - Nunca lanza excepciones hacia la UI (devuelve siempre un ApiResult).
 */
class LvwsRepository(
    private val api: ApiService,
    private val tokenStore: TokenStore,
) {

    /**
     * extractError is the only code that uses this Gson instance, and only to parse error bodies
     * into ApiErrorBody.
     */
    private val gson = Gson()

    // ─── App version ──────────────────────────────────────────────────────────

    suspend fun getAppUpdate(): ApiResult<AppUpdateInfo> =
        safeCall { api.getAppUpdate() }.map { it.toInfo() }

    // ─── Auth ─────────────────────────────────────────────────────────────────

    suspend fun login(email: String, password: String): ApiResult<LoginResponse> {
        val result = safeCall { api.login(LoginRequest(email, password)) }
        // The token is saved only on success with a non-null token; a successful response without
        // one is still returned as Success and leaves the stored token as it was.
        if (result is ApiResult.Success && result.data.token != null) {
            tokenStore.saveToken(result.data.token)
        }
        return result
    }

    /**
     * A null server message becomes the fixed confirmation text; errors keep their message and
     * code.
     */
    suspend fun register(email: String, password: String, passwordConfirm: String): ApiResult<String> =
        safeCall { api.register(RegisterRequest(email, password, passwordConfirm)) }
            .map { it.message ?: "Registro completado correctamente" }

    suspend fun logout() {
        // Any failure of the server-side logout, network errors included, is swallowed, so the
        // local token is cleared whatever happens remotely, and the caller gets no result.
        try {
            api.logout()
        } catch (_: Exception) {
        }
        tokenStore.clearToken()
    }

    suspend fun refreshToken(): ApiResult<String> {
        // A missing token becomes an empty string, so a 2xx refresh without a token still comes
        // back as Success("").
        val result = safeCall { api.refresh() }.map { it.token ?: "" }
        // The blank check stops an empty or whitespace-only token from overwriting the stored one.
        if (result is ApiResult.Success && result.data.isNotBlank()) {
            tokenStore.saveToken(result.data)
        }
        return result
    }

    // ─── Me ───────────────────────────────────────────────────────────────────

    suspend fun getMe(): ApiResult<MeResponse> = safeCall { api.me() }

    // ─── Projects ─────────────────────────────────────────────────────────────

    suspend fun getProjects(): ApiResult<List<Project>> =
        safeCall { api.getProjects() }.map { it.projects ?: emptyList() }

    /**
     * A 2xx body whose project field is null becomes an Error with the not-found message and no
     * HTTP code.
     */
    suspend fun getProject(id: Int): ApiResult<Project> =
        safeCall { api.getProject(id) }.mapNotNullOrError { it.project }

    /**
     * The whole file is returned as bytes; an empty or missing body is an error (see
     * safeStreamCall).
     */
    suspend fun downloadProjectDelivery(id: Int): ApiResult<ByteArray> =
        safeStreamCall { api.downloadProjectDelivery(id) }

    /**
     * The boolean is sent to the API as the integer flag 1 or 0.
     */
    suspend fun downloadProjectMedia(projectId: Int, mediaId: Int, asAttachment: Boolean = false): ApiResult<ByteArray> =
        safeStreamCall { api.downloadProjectMediaFile(projectId, mediaId, if (asAttachment) 1 else 0) }

    /**
     * Builds the URL locally without a network call; trimEnd avoids a double slash, so a base
     * ending in "/api/" with projectId 3 and mediaId 7 gives
     * "…/api/projects/3/media/7/file?download=0".
     */
    fun projectMediaUrl(projectId: Int, mediaId: Int, download: Boolean = false): String =
        "${RetrofitClient.baseUrl.trimEnd('/')}/projects/$projectId/media/$mediaId/file?download=${if (download) 1 else 0}"

    // ─── Budgets ──────────────────────────────────────────────────────────────

    suspend fun getBudgets(): ApiResult<List<BudgetSummary>> =
        safeCall { api.getBudgets() }.map { it.budgets ?: emptyList() }

    /**
     * This token identifies the budget and is passed straight to the API; it is never written to
     * tokenStore.
     */
    suspend fun getBudget(token: String): ApiResult<BudgetDetail> =
        safeCall { api.getBudget(token) }.mapNotNullOrError { it.budget }

    /**
     * Accept and reject return the server body as-is, with no reshaping or fallback text.
     */
    suspend fun acceptBudget(token: String): ApiResult<BudgetRespondResponse> =
        safeCall { api.acceptBudget(token) }

    suspend fun rejectBudget(token: String): ApiResult<BudgetRespondResponse> =
        safeCall { api.rejectBudget(token) }

    suspend fun downloadBudgetPdf(token: String): ApiResult<ByteArray> =
        safeStreamCall { api.getBudgetPdf(token) }

    // ─── Invoices ─────────────────────────────────────────────────────────────

    suspend fun getInvoices(): ApiResult<List<Invoice>> =
        safeCall { api.getInvoices() }.map { it.invoices ?: emptyList() }

    suspend fun downloadInvoicePdf(id: Int): ApiResult<ByteArray> =
        safeStreamCall { api.getInvoicePdf(id) }

    // ─── Contracts ────────────────────────────────────────────────────────────

    suspend fun getContracts(): ApiResult<List<Contract>> =
        safeCall { api.getContracts() }.map { it.contracts ?: emptyList() }

    /**
     * Unlike mapNotNullOrError, a 2xx body without a contract prefers the server's own error field
     * and only then the fixed text; either way the resulting Error has no HTTP code.
     */
    suspend fun getContract(id: Int): ApiResult<Contract> {
        val result = safeCall { api.getContract(id) }
        return when (result) {
            is ApiResult.Success -> result.data.contract?.let { ApiResult.Success(it) }
                ?: ApiResult.Error(result.data.error ?: "Contrato no encontrado")
            is ApiResult.Error -> result
        }
    }

    /**
     * The signature string and signer name are forwarded unchanged; the body is unwrapped the same
     * way as in getContract.
     */
    suspend fun signContract(id: Int, signaturePng: String, signerName: String): ApiResult<Contract> {
        val result = safeCall { api.signContract(id, SignContractRequest(signaturePng, signerName)) }
        return when (result) {
            is ApiResult.Success -> result.data.contract?.let { ApiResult.Success(it) }
                ?: ApiResult.Error(result.data.error ?: "No se pudo firmar el contrato")
            is ApiResult.Error -> result
        }
    }

    /**
     * Only nif is required; the other tax fields default to null and are sent as such.
     */
    suspend fun saveContractClientTaxId(
        id: Int,
        nif: String,
        vatId: String? = null,
        billingEmail: String? = null,
        address: String? = null,
    ): ApiResult<Contract> {
        // On success the updated contract is returned, or the server's error text, or the fixed
        // DNI/CIF message.
        val result = safeCall { api.saveContractClientTaxId(id, ClientTaxIdRequest(nif, vatId, billingEmail, address)) }
        return when (result) {
            is ApiResult.Success -> result.data.contract?.let { ApiResult.Success(it) }
                ?: ApiResult.Error(result.data.error ?: "No se pudo guardar el DNI/CIF")
            is ApiResult.Error -> result
        }
    }

    suspend fun downloadContractPdf(id: Int): ApiResult<ByteArray> =
        safeStreamCall { api.getContractPdf(id) }

    // ─── Notification settings ────────────────────────────────────────────────

    suspend fun getNotificationSettings(): ApiResult<NotificationPrefs> =
        safeCall { api.getNotificationSettings() }.map { it.notifications ?: NotificationPrefs() }

    /**
     * Returns the server's confirmation message or a fixed fallback, not the saved preferences.
     */
    suspend fun updateNotificationSettings(prefs: NotificationPrefs): ApiResult<String> =
        safeCall { api.updateNotificationSettings(prefs) }
            .map { it.message ?: "Preferencias actualizadas" }

    // ─── Payments ────────────────────────────────────────────────────────────

    suspend fun getStripeConfig(): ApiResult<StripeConfigResponse> =
        safeCall { api.getStripeConfig() }

    /**
     * The promo code and amount are forwarded unchanged; no validation happens here.
     */
    suspend fun checkPromo(code: String, amount: Double): ApiResult<CheckPromoResponse> =
        safeCall { api.checkPromo(CheckPromoRequest(code, amount)) }

    /**
     * Each payment method below only builds a request object and forwards it; token and promoCode
     * may be null and pass through as null.
     */
    suspend fun createFinalPaymentIntent(projectId: Int, token: String?, promoCode: String?): ApiResult<PaymentIntentResponse> =
        safeCall { api.createFinalPaymentIntent(FinalIntentRequest(projectId, token, promoCode)) }

    suspend fun confirmFinalPayment(projectId: Int, paymentIntentId: String, token: String?, promoCode: String?): ApiResult<PaymentConfirmResponse> =
        safeCall { api.confirmFinalPayment(FinalPaymentRequest(projectId, paymentIntentId, token, promoCode)) }

    /**
     * For deposits the budget token is required, while paymentIntentId may be null on
     * confirmation, unlike the final-payment flow.
     */
    suspend fun createDepositPaymentIntent(token: String, promoCode: String?): ApiResult<PaymentIntentResponse> =
        safeCall { api.createDepositPaymentIntent(DepositIntentRequest(token, promoCode)) }

    suspend fun confirmDepositPayment(token: String, paymentIntentId: String?, promoCode: String?): ApiResult<PaymentConfirmResponse> =
        safeCall { api.confirmDepositPayment(DepositPaymentRequest(token, paymentIntentId, promoCode)) }

    // ─── Maintenance (Mantenimiento mensual) ──────────────────────────────────

    suspend fun getMaintenanceStatus(clientProjectId: Int): ApiResult<MaintenanceStatusResponse> =
        safeCall { api.getMaintenanceStatus(clientProjectId) }

    suspend fun createMaintenanceSetupIntent(clientProjectId: Int): ApiResult<MaintenanceSetupIntentResponse> =
        safeCall { api.createMaintenanceSetupIntent(MaintenanceSetupIntentRequest(clientProjectId)) }

    /**
     * A null list in the response becomes an empty list, so callers cannot tell it apart from
     * having no saved cards.
     */
    suspend fun getMaintenancePaymentMethods(): ApiResult<List<MaintenancePaymentMethod>> =
        safeCall { api.getMaintenancePaymentMethods() }.map { it.payment_methods ?: emptyList() }

    suspend fun setMaintenancePaymentMethod(clientProjectId: Int, paymentMethodId: String): ApiResult<String> =
        safeCall { api.setMaintenancePaymentMethod(MaintenanceSetPmRequest(clientProjectId, paymentMethodId)) }
            .map { it.message ?: "Tarjeta asignada" }

    suspend fun detachMaintenancePaymentMethod(paymentMethodId: String): ApiResult<String> =
        safeCall { api.detachMaintenancePaymentMethod(MaintenanceDetachPmRequest(paymentMethodId)) }
            .map { it.message ?: "Tarjeta eliminada" }

    /**
     * Activate and resume return the full action response, while pause reduces it to a message
     * string.
     */
    suspend fun activateMaintenance(clientProjectId: Int): ApiResult<MaintenanceActionResponse> =
        safeCall { api.activateMaintenance(MaintenanceProjectActionRequest(clientProjectId)) }

    suspend fun pauseMaintenance(clientProjectId: Int): ApiResult<String> =
        safeCall { api.pauseMaintenance(MaintenanceProjectActionRequest(clientProjectId)) }
            .map { it.message ?: "Cobros pausados" }

    suspend fun resumeMaintenance(clientProjectId: Int): ApiResult<MaintenanceActionResponse> =
        safeCall { api.resumeMaintenance(MaintenanceProjectActionRequest(clientProjectId)) }

    // ─── safeCall helpers ─────────────────────────────────────────────────────

    /**
     * Llama al endpoint, lee el body de error si no es HTTP 2xx y devuelve ApiResult.
     * Nunca lanza; cualquier excepción de red devuelve ApiResult.Error.
     */
    private suspend fun <T> safeCall(block: suspend () -> Response<T>): ApiResult<T> =
        withContext(Dispatchers.IO) {
            // Any exception from the call, whatever its cause, gives the same connection message
            // with no HTTP code, so nothing thrown here reaches the caller.
            try {
                val response = block()
                // isSuccessful covers the 2xx range; other codes go to extractError.
                if (response.isSuccessful) {
                    val body = response.body()
                    // A 2xx response with a null body becomes an Error with the default text for
                    // its code; for example 204 falls into the generic message.
                    if (body != null) ApiResult.Success(body)
                    else ApiResult.Error(defaultErrorForCode(response.code()), response.code())
                } else {
                    ApiResult.Error(extractError(response), response.code())
                }
            } catch (e: Exception) {
                ApiResult.Error("Sin conexión a internet")
            }
        }

    private suspend fun safeStreamCall(block: suspend () -> Response<ResponseBody>): ApiResult<ByteArray> =
        withContext(Dispatchers.IO) {
            try {
                val response = block()
                if (response.isSuccessful) {
                    // bytes() reads the entire body into memory; a null body or zero bytes gives
                    // an Error without an HTTP code.
                    val bytes = response.body()?.bytes()
                    if (bytes != null && bytes.isNotEmpty()) ApiResult.Success(bytes)
                    else ApiResult.Error("No se pudo generar el contenido descargado")
                } else {
                    // Failed downloads get the same error-body parsing as JSON calls, keeping the
                    // HTTP code.
                    ApiResult.Error(extractError(response), response.code())
                }
            } catch (e: Exception) {
                ApiResult.Error("Sin conexión a internet")
            }
        }

    /**
     * Intenta leer el campo "error" del body JSON de error.
     * Si no es parseable, devuelve el mensaje genérico según código HTTP.
     */
    internal fun extractError(response: Response<*>): String {
        // If the error body cannot be read, it counts as absent and the default message for the
        // code is used.
        val raw = try { response.errorBody()?.string() } catch (_: Exception) { null }
        
        val body = raw?.let {
            try {
                // Malformed or non-JSON content, such as an HTML error page, makes parsing throw;
                // that is caught and treated as no body.
                gson.fromJson(it, ApiErrorBody::class.java)
            } catch (_: Exception) {
                null
            }
        }

        // Example: a 404 whose body is {"error":"Presupuesto caducado"} returns that text, while a
        // 404 with unparsable content or no error field returns the not-found default.
        return body?.error ?: defaultErrorForCode(response.code())
    }

    /**
     * Only 401, 403, 404 and the 500–599 range get specific texts, so a 502 gives the server-error
     * message and a 400 or 409 gets the generic one.
     */
    private fun defaultErrorForCode(code: Int) = when {
        code == 401 -> "Tu sesión ha caducado. Vuelve a iniciar sesión."
        code == 403 -> "No tienes permiso para realizar esta acción."
        code == 404 -> "No se ha encontrado el recurso solicitado."
        code in 500..599 -> "Error del servidor. Inténtalo de nuevo más tarde."
        else -> "Ha ocurrido un error. Inténtalo de nuevo."
    }

    // ─── ApiResult extension helpers ──────────────────────────────────────────

    private fun <T, R> ApiResult<T>.map(transform: (T) -> R): ApiResult<R> = when (this) {
        is ApiResult.Success -> ApiResult.Success(transform(data))
        is ApiResult.Error -> ApiResult.Error(message, code)
    }

    /**
     * Used for single-resource lookups: a null field in a 2xx body becomes a not-found Error
     * without a code, while errors are rebuilt only to change the type parameter, keeping message
     * and code.
     */
    private fun <T, R> ApiResult<T>.mapNotNullOrError(transform: (T) -> R?): ApiResult<R> = when (this) {
        is ApiResult.Success -> {
            val mapped = transform(data)
            if (mapped != null) ApiResult.Success(mapped)
            else ApiResult.Error("No se ha encontrado el recurso solicitado.")
        }
        is ApiResult.Error -> ApiResult.Error(message, code)
    }
}
