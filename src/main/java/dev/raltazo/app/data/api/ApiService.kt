/*
 * Declares the mobile backend's HTTP endpoints as suspend functions that Retrofit turns into
 * calls, with each path resolved against RetrofitClient.baseUrl. Every method returns a Retrofit
 * Response, so HTTP error codes come back as values with isSuccessful false rather than as
 * exceptions, while network failures still throw. Authorization headers are not declared here;
 * AuthInterceptor adds them to requests on the client that RetrofitClient builds.
 */
package dev.raltazo.app.data.api

import dev.raltazo.app.data.api.models.AppUpdateResponse
import dev.raltazo.app.data.api.models.BudgetRespondResponse
import dev.raltazo.app.data.api.models.BudgetResponse
import dev.raltazo.app.data.api.models.BudgetsResponse
import dev.raltazo.app.data.api.models.CheckPromoRequest
import dev.raltazo.app.data.api.models.CheckPromoResponse
import dev.raltazo.app.data.api.models.ClientTaxIdRequest
import dev.raltazo.app.data.api.models.ContractResponse
import dev.raltazo.app.data.api.models.ContractsResponse
import dev.raltazo.app.data.api.models.DepositIntentRequest
import dev.raltazo.app.data.api.models.DepositPaymentRequest
import dev.raltazo.app.data.api.models.FinalIntentRequest
import dev.raltazo.app.data.api.models.FinalPaymentRequest
import dev.raltazo.app.data.api.models.InvoicesResponse
import dev.raltazo.app.data.api.models.LoginRequest
import dev.raltazo.app.data.api.models.LoginResponse
import dev.raltazo.app.data.api.models.MaintenanceActionResponse
import dev.raltazo.app.data.api.models.MaintenanceDetachPmRequest
import dev.raltazo.app.data.api.models.MaintenancePaymentMethodsResponse
import dev.raltazo.app.data.api.models.MaintenanceProjectActionRequest
import dev.raltazo.app.data.api.models.MaintenanceSetPmRequest
import dev.raltazo.app.data.api.models.MaintenanceSetupIntentRequest
import dev.raltazo.app.data.api.models.MaintenanceSetupIntentResponse
import dev.raltazo.app.data.api.models.MaintenanceStatusResponse
import dev.raltazo.app.data.api.models.MeResponse
import dev.raltazo.app.data.api.models.MessageResponse
import dev.raltazo.app.data.api.models.NotificationPrefs
import dev.raltazo.app.data.api.models.NotificationsResponse
import dev.raltazo.app.data.api.models.PaymentConfirmResponse
import dev.raltazo.app.data.api.models.PaymentIntentResponse
import dev.raltazo.app.data.api.models.ProjectResponse
import dev.raltazo.app.data.api.models.ProjectsResponse
import dev.raltazo.app.data.api.models.RefreshResponse
import dev.raltazo.app.data.api.models.RegisterRequest
import dev.raltazo.app.data.api.models.SignContractRequest
import dev.raltazo.app.data.api.models.StripeConfigResponse
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

interface ApiService {
    /**
     * Paths carry no leading slash, so they append to the base URL's path; a leading slash would
     * replace that path and drop the api/mobile/v1 prefix.
     */
    @GET("app-update")
    suspend fun getAppUpdate(): Response<AppUpdateResponse>

    /**
     * When no token is stored, no bearer header is sent, and a 401 here does not clear anything or
     * raise the unauthorized event.
     */
    @POST("auth/login")
    suspend fun login(@Body body: LoginRequest): Response<LoginResponse>

    @POST("auth/register")
    suspend fun register(@Body body: RegisterRequest): Response<MessageResponse>

    /**
     * Logout and refresh send no body, so the request carries nothing beyond the bearer header
     * AuthInterceptor attaches; a 401 from refresh clears the stored token like any other call.
     */
    @POST("auth/logout")
    suspend fun logout(): Response<MessageResponse>

    @POST("auth/refresh")
    suspend fun refresh(): Response<RefreshResponse>

    @GET("me")
    suspend fun me(): Response<MeResponse>

    @GET("projects")
    suspend fun getProjects(): Response<ProjectsResponse>

    /**
     * Retrofit URL-encodes path values before substituting them into the template.
     */
    @GET("projects/{id}")
    suspend fun getProject(@Path("id") id: Int): Response<ProjectResponse>

    @GET("projects/{id}/delivery")
    @Streaming
    suspend fun downloadProjectDelivery(@Path("id") id: Int): Response<ResponseBody>

    /**
     * Omitting download sends download=0 as a query parameter; callers pass any other value
     * explicitly.
     */
    @GET("projects/{id}/media/{mediaId}/file")
    @Streaming
    suspend fun downloadProjectMediaFile(
        @Path("id") id: Int,
        @Path("mediaId") mediaId: Int,
        @Query("download") download: Int = 0
    ): Response<ResponseBody>

    @GET("contracts")
    suspend fun getContracts(): Response<ContractsResponse>

    @GET("contracts/{id}")
    suspend fun getContract(@Path("id") id: Int): Response<ContractResponse>

    /**
     * Signing and saving the tax id both return the updated contract, so the caller can refresh
     * its view from the reply without another getContract.
     */
    @POST("contracts/{id}/sign")
    suspend fun signContract(
        @Path("id") id: Int,
        @Body body: SignContractRequest
    ): Response<ContractResponse>

    @POST("contracts/{id}/client-tax-id")
    suspend fun saveContractClientTaxId(
        @Path("id") id: Int,
        @Body body: ClientTaxIdRequest
    ): Response<ContractResponse>

    @GET("budgets")
    suspend fun getBudgets(): Response<BudgetsResponse>

    /**
     * Budgets are addressed by a string token rather than a numeric id; because the token is
     * encoded, characters such as slashes are not treated as path separators.
     */
    @GET("budgets/{token}")
    suspend fun getBudget(@Path("token") token: String): Response<BudgetResponse>

    @POST("budgets/{token}/accept")
    suspend fun acceptBudget(@Path("token") token: String): Response<BudgetRespondResponse>

    @POST("budgets/{token}/reject")
    suspend fun rejectBudget(@Path("token") token: String): Response<BudgetRespondResponse>

    @GET("budgets/{token}/pdf")
    @Streaming
    suspend fun getBudgetPdf(@Path("token") token: String): Response<ResponseBody>

    @GET("contracts/{id}/pdf")
    @Streaming
    suspend fun getContractPdf(@Path("id") id: Int): Response<ResponseBody>

    @GET("invoices")
    suspend fun getInvoices(): Response<InvoicesResponse>

    @GET("invoices/{id}/pdf")
    @Streaming
    suspend fun getInvoicePdf(@Path("id") id: Int): Response<ResponseBody>

    /**
     * The project id travels as the client_project_id query parameter, unlike the maintenance
     * actions below, which send it in a request body.
     */
    @GET("maintenance/status")
    suspend fun getMaintenanceStatus(
        @Query("client_project_id") clientProjectId: Int
    ): Response<MaintenanceStatusResponse>

    @POST("maintenance/activate")
    suspend fun activateMaintenance(
        @Body body: MaintenanceProjectActionRequest
    ): Response<MaintenanceActionResponse>

    /**
     * Pause replies with a plain message, while activate and resume return a
     * MaintenanceActionResponse.
     */
    @POST("maintenance/pause")
    suspend fun pauseMaintenance(
        @Body body: MaintenanceProjectActionRequest
    ): Response<MessageResponse>

    @POST("maintenance/resume")
    suspend fun resumeMaintenance(
        @Body body: MaintenanceProjectActionRequest
    ): Response<MaintenanceActionResponse>

    /**
     * These four calls manage stored payment methods for maintenance; set-pm and detach-pm return
     * only a message.
     */
    @POST("maintenance/setup-intent")
    suspend fun createMaintenanceSetupIntent(
        @Body body: MaintenanceSetupIntentRequest
    ): Response<MaintenanceSetupIntentResponse>

    @POST("maintenance/set-pm")
    suspend fun setMaintenancePaymentMethod(
        @Body body: MaintenanceSetPmRequest
    ): Response<MessageResponse>

    @GET("maintenance/payment-methods")
    suspend fun getMaintenancePaymentMethods(): Response<MaintenancePaymentMethodsResponse>

    @POST("maintenance/detach-pm")
    suspend fun detachMaintenancePaymentMethod(
        @Body body: MaintenanceDetachPmRequest
    ): Response<MessageResponse>

    /**
     * Stripe settings are fetched from the server at run time instead of being compiled into the
     * app.
     */
    @GET("config/stripe")
    suspend fun getStripeConfig(): Response<StripeConfigResponse>

    @POST("payments/check-promo")
    suspend fun checkPromo(@Body body: CheckPromoRequest): Response<CheckPromoResponse>

    /**
     * Deposit and final payments are each split into an intent call and a confirm call, and each
     * call takes its own request type.
     */
    @POST("payments/deposit/intent")
    suspend fun createDepositPaymentIntent(@Body body: DepositIntentRequest): Response<PaymentIntentResponse>

    @POST("payments/deposit")
    suspend fun confirmDepositPayment(@Body body: DepositPaymentRequest): Response<PaymentConfirmResponse>

    @POST("payments/final/intent")
    suspend fun createFinalPaymentIntent(@Body body: FinalIntentRequest): Response<PaymentIntentResponse>

    @POST("payments/final")
    suspend fun confirmFinalPayment(@Body body: FinalPaymentRequest): Response<PaymentConfirmResponse>

    /**
     * Get and put share the settings/notifications path; the PUT sends a whole NotificationPrefs
     * object as its body.
     */
    @GET("settings/notifications")
    suspend fun getNotificationSettings(): Response<NotificationsResponse>

    @PUT("settings/notifications")
    suspend fun updateNotificationSettings(@Body body: NotificationPrefs): Response<MessageResponse>
}
