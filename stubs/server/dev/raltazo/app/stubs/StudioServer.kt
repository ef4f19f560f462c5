// STAND-IN SERVER (tests and runs only, never shipped): a small working replacement of the
// studio's server. It serves every ApiService path under /api/mobile/v1/ from the in-memory
// Store, doing the real work (accounts and tokens, status changes, amounts, promo codes, PDFs and
// ZIPs built from the records), on 127.0.0.1 and a free port. Errors are {"ok":false,"error":…}.
package dev.raltazo.app.stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.net.InetAddress
import java.security.MessageDigest
import java.time.LocalDateTime
import java.util.Base64
import java.util.UUID

class StudioServer(@Volatile var store: Store = Store()) {
    private val server = MockWebServer()
    private val gson = Gson()

    /** "METHOD path" of each request that a signed-in client made, in order. */
    val served: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    /** The app's base URL for this server, ending in api/mobile/v1/. */
    lateinit var baseUrl: String
        private set

    fun start(): StudioServer {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                synchronized(store) {
                    try {
                        route(request)
                    } catch (e: HttpError) {
                        json(e.status, mapOf("ok" to false, "error" to e.message))
                    }
                }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        baseUrl = server.url("/api/mobile/v1/").toString()
        return this
    }

    fun shutdown() = server.shutdown()

    /** What Stripe does when the client finishes a card setup: the card joins the client's cards. */
    fun completeSetupIntent(clientSecret: String): Card = synchronized(store) {
        val intent = store.intents.first { it.secret == clientSecret && it.kind == "setup" && !it.used }
        intent.used = true
        // Unlike Stripe, where a completed setup attaches the card the client actually entered,
        // with that card's own brand, last four digits and expiry, this stub ignores the card
        // details. It always adds a visa ending 1881 that expires 8/2030, with an id built as
        // pm_card_ plus the store's next counter value.
        Card("pm_card_${store.id()}", intent.clientId, "visa", "1881", 8, 2030).also { store.cards += it }
    }

    private class HttpError(val status: Int, message: String) : Exception(message)

    private fun fail(status: Int, message: String): Nothing = throw HttpError(status, message)

    private fun json(status: Int, body: Any) = MockResponse().setResponseCode(status)
        .setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(body))

    private fun ok(vararg pairs: Pair<String, Any?>) = json(200, linkedMapOf("ok" to true, *pairs))

    private fun file(bytes: ByteArray, mime: String, name: String) = MockResponse()
        .setHeader("Content-Type", mime).setHeader("Content-Disposition", "attachment; filename=\"$name\"")
        .setBody(Buffer().write(bytes))

    private fun route(req: RecordedRequest): MockResponse {
        val url = req.requestUrl ?: fail(400, "Petición no válida")
        if (url.encodedPath == "/downloads/app-update.apk") {
            return file(store.apkBytes, "application/vnd.android.package-archive", "app-update.apk")
        }
        val path = url.encodedPath.removePrefix("/api/mobile/v1/")
        val p = path.split("/")
        val body: JsonObject = req.body.readUtf8().let { if (it.isBlank()) JsonObject() else gson.fromJson(it, JsonObject::class.java) }
        val m = req.method.orEmpty()
        when {
            m == "GET" && path == "app-update" -> return ok(
                "min_version_code" to store.minVersionCode, "force_update" to store.forceUpdate,
                "apk_url" to server.url("/downloads/app-update.apk").toString(), "message" to store.updateMessage,
            )
            m == "POST" && path == "auth/login" -> return login(body)
            m == "POST" && path == "auth/register" -> return register(body)
        }
        val token = req.getHeader("Authorization")?.removePrefix("Bearer ")
        val client = store.clients.firstOrNull { it.id == store.tokens[token] }
            ?: fail(401, "Tu sesión no es válida. Inicia sesión de nuevo.")
        served += "$m ${url.encodedPath}"
        return when {
            m == "POST" && path == "auth/logout" -> { store.tokens.remove(token); ok("message" to "Sesión cerrada") }
            m == "POST" && path == "auth/refresh" -> {
                store.tokens.remove(token)
                ok("token" to newToken(client))
            }
            m == "GET" && path == "me" -> ok(
                "client" to mapOf("id" to client.id, "name" to client.name, "email" to client.email, "status" to client.status,
                    "created_at" to client.createdAt, "last_login" to client.lastLogin),
                "support_email" to "soporte@estudio.example", "site_url" to "https://estudio.example",
            )
            m == "GET" && path == "settings/notifications" -> ok("notifications" to client.notifications)
            m == "PUT" && path == "settings/notifications" -> {
                client.notifications.keys.forEach { k -> body.get(k)?.let { client.notifications[k] = it.asBoolean } }
                ok("message" to "Preferencias guardadas")
            }
            m == "GET" && path == "projects" -> ok("projects" to store.projects.filter { it.clientId == client.id }.map(::projectJson))
            m == "GET" && p[0] == "projects" && p.size == 2 -> ok("project" to projectJson(project(client, p[1])))
            m == "GET" && p[0] == "projects" && p.size == 3 && p[2] == "delivery" -> {
                val pr = project(client, p[1])
                if (!pr.canDownloadDelivery || pr.deliveryName == null) fail(403, "La entrega aún no está disponible para descargar")
                val files = if (pr.demoLocked) mapOf("index.html" to "<h1>Demo terminada</h1>") else pr.deliveryFiles
                file(Documents.zip(files), "application/zip", pr.deliveryName!!)
            }
            m == "GET" && p[0] == "projects" && p.size == 5 && p[2] == "media" -> {
                val pr = project(client, p[1])
                val media = pr.media.firstOrNull { it.id.toString() == p[3] } ?: fail(404, "Archivo no encontrado")
                if (url.queryParameter("download") == "1" && !pr.canDownloadMedia) fail(403, "No se permite descargar esta demostración")
                file(media.bytes, media.mime, media.name)
            }
            m == "GET" && path == "config/stripe" -> ok(
                "publishable_key" to PUBLISHABLE_KEY, "maintenance_publishable_key" to PUBLISHABLE_KEY, "stripe_mode" to "test",
            )
            m == "POST" && path == "payments/check-promo" -> {
                val code = body.str("promo_code")
                val amount = body.get("amount")?.asDouble ?: 0.0
                val promo = store.promos[code.uppercase()]
                    ?: return ok("success" to false, "error" to "El código promocional no es válido")
                val discount = discount(promo, amount)
                ok("success" to true, "promo_code" to code.uppercase(), "discount_type" to promo.first,
                    "discount_value" to promo.second, "discount_amount" to discount, "original_amount" to amount,
                    "final_amount" to round(amount - discount))
            }
            m == "POST" && path == "payments/final/intent" -> {
                val pr = project(client, body.str("project_id"))
                val b = pr.budget
                if (b == null || !canPayFinal(pr)) fail(409, "Este proyecto no tiene un pago final pendiente")
                intent("final", client, pr.id.toString(), b.total - b.depositAmount, body.opt("promo_code"))
            }
            m == "POST" && path == "payments/final" -> {
                val pr = project(client, body.str("project_id"))
                val intent = issued("final", client, pr.id.toString(), body.opt("payment_intent_id"))
                val b = pr.budget!!
                b.status = "paid"
                pr.canDownloadDelivery = pr.deliveryName != null
                addInvoice(client, b, "full", intent.amount)
                confirmed(intent, "Pago final completado. Ya puedes descargar la entrega.")
            }
            m == "POST" && path == "payments/deposit/intent" -> {
                val b = budget(client, body.str("token"))
                if (b.depositAmount <= 0 || b.depositPaid || b.status !in listOf("draft", "sent", "accepted")) {
                    fail(409, "Este presupuesto no tiene un anticipo pendiente")
                }
                intent("deposit", client, b.token, b.depositAmount, body.opt("promo_code"))
            }
            m == "POST" && path == "payments/deposit" -> {
                val b = budget(client, body.str("token"))
                val intent = issued("deposit", client, b.token, body.opt("payment_intent_id"))
                b.depositPaid = true
                b.status = "accepted"
                addInvoice(client, b, "partial", intent.amount)
                confirmed(intent, "Anticipo pagado. Presupuesto aceptado.")
            }
            m == "GET" && path == "budgets" -> ok("budgets" to store.budgets.filter { it.clientId == client.id }.map(::budgetSummary))
            m == "GET" && p[0] == "budgets" && p.size == 2 -> ok("budget" to budgetDetail(budget(client, p[1])))
            m == "POST" && p[0] == "budgets" && p.size == 3 && p[2] in listOf("accept", "reject") -> respond(budget(client, p[1]), p[2])
            m == "GET" && p[0] == "budgets" && p.size == 3 && p[2] == "pdf" -> {
                val b = budget(client, p[1])
                file(budgetPdf(b), "application/pdf", "${b.number}.pdf")
            }
            m == "GET" && path == "invoices" -> ok("invoices" to store.invoices.filter { it.clientId == client.id }
                .sortedWith(compareByDescending<Invoice> { it.createdAt }.thenByDescending { it.id }).map(::invoiceJson))
            m == "GET" && p[0] == "invoices" && p.size == 3 && p[2] == "pdf" -> {
                val inv = store.invoices.firstOrNull { it.id.toString() == p[1] && it.clientId == client.id }
                    ?: fail(404, "Factura no encontrada")
                file(invoicePdf(inv, client), "application/pdf", "${inv.number}.pdf")
            }
            m == "GET" && path == "contracts" -> ok("contracts" to store.contracts.filter { it.clientId == client.id }.map { contractJson(it, client) })
            m == "GET" && p[0] == "contracts" && p.size == 2 -> ok("contract" to contractJson(contract(client, p[1]), client))
            m == "GET" && p[0] == "contracts" && p.size == 3 && p[2] == "pdf" -> {
                val c = contract(client, p[1])
                file(contractPdf(c, client), "application/pdf", "${c.number}.pdf")
            }
            m == "POST" && p[0] == "contracts" && p.size == 3 && p[2] == "client-tax-id" -> saveTaxId(client, contract(client, p[1]), body)
            m == "POST" && p[0] == "contracts" && p.size == 3 && p[2] == "sign" -> sign(client, contract(client, p[1]), body)
            path.startsWith("maintenance/") -> maintenance(m, path.removePrefix("maintenance/"), client, body, url.queryParameter("client_project_id"))
            else -> fail(404, "Ruta no encontrada")
        }
    }

    // ─── Auth ────────────────────────────────────────────────────────────────

    private fun newToken(client: Client) = UUID.randomUUID().toString().also { store.tokens[it] = client.id }

    private fun login(body: JsonObject): MockResponse {
        val email = body.opt("email")?.trim()?.lowercase()
        val client = store.clients.firstOrNull { it.email == email && it.password != null && it.password == body.opt("password") }
            ?: fail(401, "Correo o contraseña incorrectos")
        client.lastLogin = now()
        return ok("token" to newToken(client), "client" to mapOf("id" to client.id, "email" to client.email))
    }

    private fun register(body: JsonObject): MockResponse {
        val email = body.opt("email")?.trim()?.lowercase()
        val password = body.opt("password").orEmpty()
        val client = store.clients.firstOrNull { it.email == email }
            ?: fail(403, "Este correo no tiene una invitación. Contacta con el estudio.")
        if (client.password != null) fail(409, "Esta cuenta ya está registrada. Inicia sesión.")
        if (password.length < 8) fail(422, "La contraseña debe tener al menos 8 caracteres")
        if (password != body.opt("password_confirm")) fail(422, "Las contraseñas no coinciden")
        client.password = password
        client.status = "active"
        return ok("message" to "Cuenta creada. Ya puedes iniciar sesión.")
    }

    // ─── Projects ────────────────────────────────────────────────────────────

    private fun project(client: Client, id: String) =
        store.projects.firstOrNull { it.id.toString() == id && it.clientId == client.id } ?: fail(404, "Proyecto no encontrado")

    private fun canPayFinal(p: Project) = p.budget != null && p.budget.depositPaid && p.budget.status != "paid"

    private fun projectJson(p: Project): Map<String, Any?> {
        val b = p.budget
        return linkedMapOf(
            "id" to p.id, "name" to p.name, "description" to p.description, "url" to null, "status" to p.status,
            "start_date" to p.startDate, "end_date" to p.endDate, "budget" to b?.total, "current_task" to p.currentTask,
            "is_working" to p.isWorking, "total_work_seconds" to p.totalWorkSeconds, "budget_id" to b?.id,
            "budget_number" to b?.number, "budget_total" to b?.total,
            "deposit_amount" to b?.takeIf { it.depositPaid }?.depositAmount, "budget_status" to b?.status,
            "budget_token" to b?.token, "can_pay_final" to canPayFinal(p), "maintenance_available" to p.maintenanceEnabled,
            "maintenance_status" to p.maintenanceStatus, "created_at" to p.startDate,
            "tracking" to p.tracking.mapIndexed { i, t ->
                mapOf("id" to i + 1, "title" to t.first, "description" to t.second, "user_name" to "Equipo del estudio", "created_at" to t.third)
            },
            "demo_mode" to p.demoMode, "demo_locked" to p.demoLocked,
            "delivery" to p.deliveryName?.let {
                mapOf("available" to true, "file_name" to it, "file_size" to Documents.zip(p.deliveryFiles).size, "uploaded_at" to p.endDate + " 18:00:00")
            },
            "media" to p.media.mapIndexed { i, m ->
                mapOf("id" to m.id, "media_type" to m.type, "original_name" to m.name, "title" to m.title, "mime_type" to m.mime,
                    "file_size" to m.bytes.size, "sort_order" to i)
            },
            "can_download_media" to p.canDownloadMedia, "can_download_delivery" to p.canDownloadDelivery,
        )
    }

    // ─── Payments ────────────────────────────────────────────────────────────

    private fun discount(promo: Pair<String, Double>, amount: Double) =
        round(if (promo.first == "percent") amount * promo.second / 100 else minOf(promo.second, amount))

    private fun intent(kind: String, client: Client, ref: String, amount: Double, promoCode: String?): MockResponse {
        val promo = promoCode?.let { store.promos[it.uppercase()] ?: fail(422, "El código promocional no es válido") }
        val charged = round(amount - (promo?.let { discount(it, amount) } ?: 0.0))
        val id = "pi_${UUID.randomUUID().toString().replace("-", "").take(16)}"
        store.intents += Intent(id, "${id}_secret_${store.id()}", kind, client.id, ref, charged, promoCode)
        return ok("success" to true, "client_secret" to store.intents.last().secret, "payment_intent_id" to id,
            "amount" to charged, "publishable_key" to PUBLISHABLE_KEY)
    }

    private fun issued(kind: String, client: Client, ref: String, intentId: String?): Intent {
        val intent = store.intents.firstOrNull { it.id == intentId && it.kind == kind && it.clientId == client.id && it.ref == ref }
            ?: fail(422, "El pago no corresponde a este cobro")
        if (intent.used) fail(409, "Este pago ya se ha registrado")
        intent.used = true
        return intent
    }

    private fun confirmed(intent: Intent, message: String) = ok(
        "success" to true, "message" to message, "charge_id" to "ch_" + intent.id.removePrefix("pi_"),
        "status" to "succeeded", "amount" to intent.amount,
    )

    private fun addInvoice(client: Client, b: Budget?, kind: String, amount: Double, title: String? = b?.title) {
        val id = store.id()
        store.invoices += Invoice(id, client.id, "FAC-${LocalDateTime.now().year}-%03d".format(id), b?.number, title,
            kind, "stripe", amount, now())
    }

    // ─── Budgets ─────────────────────────────────────────────────────────────

    private fun budget(client: Client, token: String) =
        store.budgets.firstOrNull { it.token == token && it.clientId == client.id } ?: fail(404, "Presupuesto no encontrado")

    private fun statusLabel(status: String) = when (status) {
        "draft" -> "Borrador"; "sent" -> "Enviado"; "accepted" -> "Aceptado"; "rejected" -> "Rechazado"; "paid" -> "Pagado"
        else -> status
    }

    private fun budgetSummary(b: Budget) = linkedMapOf(
        "id" to b.id, "budget_number" to b.number, "title" to b.title, "status" to b.status,
        "status_label" to statusLabel(b.status), "total" to b.total, "created_at" to b.createdAt,
        "valid_until" to b.validUntil, "token" to b.token, "view_url" to null, "pdf_url" to null,
    )

    private fun budgetDetail(b: Budget) = budgetSummary(b) + mapOf(
        "description" to b.description, "subtotal" to b.subtotal, "tax_rate" to b.taxRate, "tax_amount" to b.taxAmount,
        "deposit_amount" to b.depositAmount, "deposit_percentage" to b.depositPercentage,
        "items" to b.items.map {
            mapOf("description" to it.description, "quantity" to it.quantity, "unit_price" to it.unitPrice, "total" to round(it.quantity * it.unitPrice))
        },
    )

    private fun respond(b: Budget, action: String): MockResponse {
        if (b.status !in listOf("draft", "sent")) fail(409, "Este presupuesto ya no se puede responder")
        if (action == "reject") {
            b.status = "rejected"
            return ok("message" to "Presupuesto rechazado", "token" to b.token, "status" to b.status)
        }
        if (b.depositAmount > 0 && !b.depositPaid) {
            return ok("requires_deposit" to true, "token" to b.token, "deposit_amount" to b.depositAmount, "status" to b.status,
                "message" to "Para aceptar el presupuesto paga el anticipo de %.2f €".format(b.depositAmount))
        }
        b.status = "accepted"
        return ok("message" to "Presupuesto aceptado", "token" to b.token, "status" to b.status)
    }

    private fun eur(v: Double) = "%.2f EUR".format(v)

    private fun budgetPdf(b: Budget) = Documents.pdf("Presupuesto ${b.number}", listOf(b.title, b.description, "") +
        b.items.map { "${it.description}: ${it.quantity} x ${eur(it.unitPrice)} = ${eur(it.quantity * it.unitPrice)}" } +
        listOf("", "Subtotal: ${eur(b.subtotal)}", "IVA (${b.taxRate}%): ${eur(b.taxAmount)}", "Total: ${eur(b.total)}") +
        (if (b.depositAmount > 0) listOf("Anticipo: ${eur(b.depositAmount)}") else emptyList()))

    // ─── Invoices ────────────────────────────────────────────────────────────

    private fun invoiceJson(i: Invoice) = linkedMapOf(
        "id" to i.id, "invoice_number" to i.number, "budget_number" to i.budgetNumber, "budget_title" to i.budgetTitle,
        "invoice_kind" to i.kind, "payment_source" to i.source, "amount" to i.amount, "created_at" to i.createdAt,
    )

    private fun invoicePdf(i: Invoice, c: Client) = Documents.pdf("Factura ${i.number}", listOf(
        "Fecha: ${i.createdAt}", "Cliente: ${c.name} <${c.email}>", "NIF: ${c.nif.ifBlank { "-" }}",
        "Presupuesto: ${i.budgetNumber ?: "-"} ${i.budgetTitle.orEmpty()}", "Tipo: ${i.kind}", "Forma de pago: ${i.source}",
        "Importe: ${eur(i.amount)}",
    ))

    // ─── Contracts ───────────────────────────────────────────────────────────

    private fun contract(client: Client, id: String) =
        store.contracts.firstOrNull { it.id.toString() == id && it.clientId == client.id } ?: fail(404, "Contrato no encontrado")

    private fun contractJson(c: Contract, client: Client) = linkedMapOf(
        "id" to c.id, "contract_number" to c.number, "client_id" to client.id, "studio_name" to "Estudio web",
        "studio_nif" to "B00000000", "studio_email" to "soporte@estudio.example", "client_name" to client.name,
        "client_nif" to (c.clientNif ?: client.nif), "client_address" to client.address, "client_email" to client.email,
        "title" to c.title, "body_html" to c.bodyHtml, "status" to c.status, "signed_at" to c.signedAt,
        "signer_name" to c.signerName, "content_sha256" to c.sha256, "sign_channel" to if (c.hasSignature) "app" else null,
        "created_at" to c.createdAt, "has_signature" to c.hasSignature, "requires_vat_id" to c.requiresVatId,
    )

    private fun contractPdf(c: Contract, client: Client) = Documents.pdf("Contrato ${c.number}", listOf(
        c.title, "Cliente: ${client.name} (NIF ${(c.clientNif ?: client.nif).ifBlank { "-" }})", "",
    ) + c.bodyHtml.replace(Regex("</(p|h\\d)>"), "\n").replace(Regex("<[^>]+>"), "").lines().filter { it.isNotBlank() } +
        listOf("", if (c.signedAt != null) "Firmado por ${c.signerName} el ${c.signedAt}" else "Pendiente de firma"))

    private fun saveTaxId(client: Client, c: Contract, body: JsonObject): MockResponse {
        val nif = body.str("nif").uppercase().replace(Regex("[\\s.\\-]"), "")
        if (!validTaxId(nif)) fail(422, "El DNI/NIE/CIF indicado no es válido")
        val vat = body.opt("vat_id")?.trim()
        if (c.requiresVatId && vat.isNullOrBlank()) fail(422, "Este contrato necesita tu VAT ID")
        val email = body.opt("billing_email")?.trim()
        if (email != null && !Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) fail(422, "El email de facturación no es válido")
        client.nif = nif
        client.vatId = vat ?: client.vatId
        client.billingEmail = email ?: client.billingEmail
        client.address = body.opt("address")?.trim() ?: client.address
        c.clientNif = nif
        return ok("contract" to contractJson(c, client), "message" to "Datos fiscales guardados")
    }

    private fun sign(client: Client, c: Contract, body: JsonObject): MockResponse {
        if (c.status !in listOf("draft", "pending_signature")) fail(409, "Este contrato ya no se puede firmar")
        if ((c.clientNif ?: client.nif).isBlank()) fail(422, "Indica tu DNI/CIF antes de firmar el contrato")
        val name = body.opt("signer_name")?.trim()
        if (name.isNullOrBlank()) fail(422, "Indica el nombre del firmante")
        val png = body.opt("signature_png").orEmpty()
        val bytes = png.takeIf { it.startsWith("data:image/png;base64,") }
            ?.let { runCatching { Base64.getDecoder().decode(it.substringAfter(",")) }.getOrNull() }
        if (bytes == null || bytes.size < 8 || bytes[1] != 'P'.code.toByte() || bytes[2] != 'N'.code.toByte()) {
            fail(422, "La firma debe ser una imagen PNG")
        }
        c.status = "signed"
        c.signedAt = now()
        c.signerName = name
        c.sha256 = MessageDigest.getInstance("SHA-256").digest(c.bodyHtml.toByteArray()).joinToString("") { "%02x".format(it) }
        c.hasSignature = true
        c.clientNif = c.clientNif ?: client.nif
        return ok("contract" to contractJson(c, client), "message" to "Contrato firmado")
    }

    // ─── Maintenance ─────────────────────────────────────────────────────────

    private fun maintenance(m: String, action: String, client: Client, body: JsonObject, query: String?): MockResponse {
        val cards = store.cards.filter { it.clientId == client.id }
        val cardsJson = cards.map { mapOf("id" to it.id, "brand" to it.brand, "last4" to it.last4, "exp_month" to it.expMonth, "exp_year" to it.expYear) }
        if (m == "GET" && action == "payment-methods") return ok("payment_methods" to cardsJson)
        if (m == "POST" && action == "detach-pm") {
            val card = cards.firstOrNull { it.id == body.opt("payment_method_id") } ?: fail(404, "Tarjeta no encontrada")
            store.cards.remove(card)
            store.projects.filter { it.pmId == card.id }.forEach { it.pmId = null }
            return ok("message" to "Tarjeta desvinculada")
        }
        val p = project(client, query ?: body.str("client_project_id"))
        if (!p.maintenanceEnabled) fail(403, "El mantenimiento no está disponible para este proyecto")
        return when ("$m $action") {
            "GET status" -> {
                val obsolete = p.pmId != null && cards.none { it.id == p.pmId }
                if (obsolete) p.pmId = null
                ok("project" to linkedMapOf(
                    "id" to p.id, "name" to p.name, "maintenance_enabled_admin" to 1, "maintenance_price_monthly" to p.priceMonthly,
                    "maintenance_price_yearly" to p.priceYearly, "maintenance_billing_interval" to p.interval,
                    "maintenance_status" to p.maintenanceStatus, "maintenance_stripe_pm_id" to p.pmId,
                    "maintenance_next_charge_at" to p.nextChargeAt, "maintenance_last_charge_at" to p.lastChargeAt,
                ), "payment_methods" to cardsJson, "stripe_publishable_key" to PUBLISHABLE_KEY, "stripe_sandbox" to true,
                    "maintenance_pm_obsolete_cleared" to obsolete)
            }
            "POST setup-intent" -> {
                val id = "seti_${UUID.randomUUID().toString().replace("-", "").take(16)}"
                store.intents += Intent(id, "${id}_secret_${store.id()}", "setup", client.id, p.id.toString(), 0.0, null)
                ok("client_secret" to store.intents.last().secret, "stripe_publishable_key" to PUBLISHABLE_KEY, "stripe_sandbox" to true)
            }
            "POST set-pm" -> {
                val card = cards.firstOrNull { it.id == body.opt("payment_method_id") } ?: fail(404, "Tarjeta no encontrada")
                p.pmId = card.id
                ok("message" to "Tarjeta asignada")
            }
            "POST activate" -> {
                if (p.maintenanceStatus == "active") fail(409, "El mantenimiento ya está activo")
                if (p.pmId == null) fail(422, "Selecciona una tarjeta antes de activar el mantenimiento")
                val price = (if (p.interval == "yearly") p.priceYearly else if (p.interval == "monthly") p.priceMonthly else null)
                    ?: fail(422, "El estudio aún no ha definido el periodo de cobro")
                addInvoice(client, null, "full", price, "Mantenimiento web: ${p.name}")
                p.lastChargeAt = now()
                charged(p)
            }
            "POST pause" -> {
                if (p.maintenanceStatus != "active") fail(409, "Solo se puede pausar un mantenimiento activo")
                p.maintenanceStatus = "paused"
                p.nextChargeAt = null
                ok("message" to "Cobros pausados")
            }
            "POST resume" -> {
                if (p.maintenanceStatus != "paused") fail(409, "Solo se puede reanudar un mantenimiento pausado")
                charged(p)
            }
            else -> fail(404, "Ruta no encontrada")
        }
    }

    private fun charged(p: Project): MockResponse {
        val next = LocalDateTime.now().let { if (p.interval == "yearly") it.plusYears(1) else it.plusMonths(1) }
        p.maintenanceStatus = "active"
        p.nextChargeAt = stamp(next)
        return ok("next_charge_at" to p.nextChargeAt)
    }

    private fun JsonObject.opt(key: String): String? = get(key)?.takeIf { !it.isJsonNull }?.asString

    private fun JsonObject.str(key: String): String = opt(key) ?: fail(422, "Falta el campo $key")

    companion object {
        const val PUBLISHABLE_KEY = "pk_test_estudio"

        /** DNI and NIE with their check letter, or a CIF: a letter, seven digits and a control. */
        fun validTaxId(v: String): Boolean {
            val letters = "TRWAGMYFPDXBNJZSQVHLCKE"
            Regex("([XYZ]?)(\\d{7,8})([A-Z])").matchEntire(v)?.let { m ->
                val prefix = "XYZ".indexOf(m.groupValues[1]).takeIf { m.groupValues[1].isNotEmpty() }?.toString().orEmpty()
                val digits = prefix + m.groupValues[2]
                return digits.length == 8 && letters[digits.toInt() % 23] == m.groupValues[3][0]
            }
            return Regex("[ABCDEFGHJNPQRSUVW]\\d{7}[0-9A-J]").matches(v)
        }

        /** One server for the whole run (the app's clients are process-wide too). */
        val shared: StudioServer by lazy { StudioServer().start() }
    }
}
