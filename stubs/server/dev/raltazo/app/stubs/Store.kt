// STAND-IN SERVER (tests and runs only, never shipped): the in-memory records of the studio's
// server, seeded with one client's account, projects, budgets, invoices, contracts and cards.
package dev.raltazo.app.stubs

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

class Client(
    val id: Int, var name: String?, val email: String, var password: String?, var status: String,
    val createdAt: String, var lastLogin: String? = null, var nif: String = "",
) {
    var vatId: String? = null
    var billingEmail: String? = null
    var address: String? = null
    val notifications = linkedMapOf(
        "email_project_updates" to true, "email_work_started" to true,
        "email_tracking_added" to true, "email_status_changes" to true,
    )
}

class Item(val description: String, val quantity: Double, val unitPrice: Double)

class Budget(
    val id: Int, val clientId: Int, val token: String, val number: String?, val title: String,
    val description: String, var status: String, val items: List<Item>, val taxRate: Double,
    val depositPercentage: Double, var depositPaid: Boolean, val createdAt: String, val validUntil: String,
) {
    val subtotal get() = items.sumOf { it.quantity * it.unitPrice }
    val taxAmount get() = round(subtotal * taxRate / 100)
    val total get() = round(subtotal + taxAmount)
    val depositAmount get() = round(total * depositPercentage / 100)
}

class Media(val id: Int, val type: String, val name: String, val title: String, val mime: String, val bytes: ByteArray)

class Project(
    val id: Int, val clientId: Int, val name: String, val description: String, val status: String,
    val startDate: String, val endDate: String, val budget: Budget?,
) {
    var isWorking = false
    var currentTask: String? = null
    var totalWorkSeconds = 0L
    val tracking = mutableListOf<Triple<String, String, String>>()
    var demoMode = false
    var demoLocked = false
    var deliveryName: String? = null
    var deliveryFiles = mapOf<String, String>()
    var canDownloadDelivery = false
    val media = mutableListOf<Media>()
    var canDownloadMedia = true
    var maintenanceEnabled = false
    var priceMonthly: Double? = null
    var priceYearly: Double? = null
    var interval = "none"
    var maintenanceStatus = "inactive"
    var pmId: String? = null
    var nextChargeAt: String? = null
    var lastChargeAt: String? = null
}

class Invoice(
    val id: Int, val clientId: Int, val number: String, val budgetNumber: String?, val budgetTitle: String?,
    val kind: String, val source: String, val amount: Double, val createdAt: String,
)

class Contract(
    val id: Int, val clientId: Int, val number: String, val title: String, val bodyHtml: String,
    var status: String, val createdAt: String, val requiresVatId: Boolean = false,
) {
    var clientNif: String? = null
    var signedAt: String? = null
    var signerName: String? = null
    var sha256: String? = null
    var hasSignature = false
}

class Card(val id: String, val clientId: Int, val brand: String, val last4: String, val expMonth: Int, val expYear: Int)

/** A payment or setup intent the server issued: kind is "final", "deposit" or "setup". */
class Intent(
    val id: String, val secret: String, val kind: String, val clientId: Int, val ref: String,
    val amount: Double, val promo: String?,
) {
    var used = false
}

fun round(v: Double) = Math.round(v * 100) / 100.0

/** The server's timestamp form, as the app's Formatters read it. */
fun stamp(t: LocalDateTime): String = t.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))

fun now(): String = stamp(LocalDateTime.now())

class Store {
    val clients = mutableListOf<Client>()
    val tokens = mutableMapOf<String, Int>()
    val projects = mutableListOf<Project>()
    val budgets = mutableListOf<Budget>()
    val invoices = mutableListOf<Invoice>()
    val contracts = mutableListOf<Contract>()
    val cards = mutableListOf<Card>()
    val intents = mutableListOf<Intent>()

    /** Promo codes: code to (percent or fixed, value). */
    val promos = mutableMapOf("BIENVENIDA10" to ("percent" to 10.0), "AHORRA50" to ("fixed" to 50.0))

    /** What app-update answers; a test may change it. */
    var minVersionCode = 9
    var forceUpdate = false
    var updateMessage: String? = "Hay una versión nueva del área de clientes."
    // These bytes are only a ZIP holding a plain-text AndroidManifest.xml. An APK that Android
    // installs needs a compiled binary manifest, dex code and a signature, so a device would
    // refuse to install what the app-update answer hands out here.
    val apkBytes = Documents.zip(mapOf("AndroidManifest.xml" to "<manifest package=\"dev.raltazo.app\"/>"))

    var nextId = 100

    init {
        val lucia = Client(1, "Lucía Romero", "lucia@cliente.example", "Cliente2026!", "active", "2025-03-14 10:00:00", "2026-12-01 09:30:00")
        clients += lucia
        clients += Client(2, "Marcos Vidal", "nuevo@cliente.example", null, "invited", "2026-12-10 12:00:00")
        clients += Client(3, "Otra Empresa SL", "otro@cliente.example", "OtraClave2026!", "active", "2024-05-02 08:00:00", nif = "B12345674")

        val web = listOf(Item("Diseño y maquetación", 1.0, 1200.0), Item("Catálogo y pasarela de pago", 1.0, 800.0))
        val bTienda = Budget(1, 1, "b-tienda-romero", "PRE-2026-003", "Tienda online Romero", "Tienda con catálogo y pagos.",
            "accepted", web, 21.0, 30.0, true, "2026-01-20 10:00:00", "2026-02-20")
        val bReservas = Budget(2, 1, "b-app-reservas", "PRE-2026-007", "App de reservas", "Reservas online para el local.",
            "sent", listOf(Item("Aplicación de reservas", 1.0, 1500.0), Item("Horas de formación", 4.0, 50.0)), 21.0, 40.0, false,
            "2026-11-28 11:00:00", "2027-01-31")
        val bSeo = Budget(3, 1, "b-seo-local", "PRE-2026-008", "Posicionamiento local", "Alta y optimización en buscadores.",
            "sent", listOf(Item("Auditoría SEO", 1.0, 300.0)), 21.0, 0.0, false, "2026-12-02 09:00:00", "2027-01-15")
        val bLogo = Budget(4, 1, "b-logo", "PRE-2025-041", "Rediseño de logotipo", "Nueva identidad.",
            "rejected", listOf(Item("Propuestas de logotipo", 3.0, 120.0)), 21.0, 0.0, false, "2025-10-01 10:00:00", "2025-11-01")
        val bCorp = Budget(5, 1, "b-web-corporativa", "PRE-2025-030", "Web corporativa", "Web de cinco secciones.",
            "paid", listOf(Item("Web corporativa", 1.0, 900.0)), 21.0, 50.0, true, "2025-06-01 10:00:00", "2025-07-01")
        val bOther = Budget(6, 3, "b-ajeno", "PRE-2026-010", "Web de otra empresa", "", "sent",
            listOf(Item("Web", 1.0, 1000.0)), 21.0, 0.0, false, "2026-12-05 10:00:00", "2027-01-05")
        budgets += listOf(bTienda, bReservas, bSeo, bLogo, bCorp, bOther)

        projects += Project(1, 1, "Tienda online Romero", "Tienda online con catálogo, carrito y pago con tarjeta.",
            "in_progress", "2026-02-01", "2027-01-31", bTienda).apply {
            isWorking = true
            currentTask = "Diseño del catálogo"
            totalWorkSeconds = 45_300
            tracking += Triple("Diseño aprobado", "Se aprueba la propuesta de diseño.", "2026-03-02 10:15:00")
            tracking += Triple("Catálogo en marcha", "Primeras fichas de producto cargadas.", "2026-11-20 17:40:00")
            deliveryName = "tienda-romero.zip"
            deliveryFiles = mapOf("index.html" to "<h1>Tienda online Romero</h1>", "LEEME.txt" to "Entrega final de la tienda.")
            media += Media(11, "image", "portada.png", "Portada de la tienda", "image/png", Documents.png(320, 180, 0x0A4D68))
            // This entry is labelled video/mp4, but its bytes are a ZIP archive from Documents.zip
            // rather than an MP4 stream, so a media player given them cannot play them.
            media += Media(12, "video", "recorrido.mp4", "Recorrido por la tienda", "video/mp4", Documents.zip(mapOf("frame" to "video")))
            maintenanceEnabled = true
            priceMonthly = 29.0
            priceYearly = 290.0
            interval = "monthly"
            pmId = "pm_card_visa"
        }
        projects += Project(2, 1, "Web corporativa demo", "Web corporativa en modo demostración.",
            "review", "2025-06-15", "2025-09-30", bCorp).apply {
            demoMode = true
            totalWorkSeconds = 3_725
            tracking += Triple("Demo publicada", "La demo ya se puede revisar.", "2025-09-01 12:00:00")
            deliveryName = "web-corporativa.zip"
            deliveryFiles = mapOf("index.html" to "<h1>Web corporativa</h1>")
            canDownloadDelivery = true
            media += Media(21, "image", "inicio.png", "Página de inicio", "image/png", Documents.png(320, 180, 0x00695C))
            canDownloadMedia = false
        }
        projects += Project(3, 3, "Web de otra empresa", "", "planning", "2026-12-01", "2027-03-01", bOther)

        invoices += Invoice(1, 1, "FAC-2025-118", "PRE-2025-030", "Web corporativa", "full", "manual", 1089.0, "2025-07-10 10:00:00")
        invoices += Invoice(2, 1, "FAC-2026-001", "PRE-2026-003", "Tienda online Romero", "partial", "stripe", 726.0, "2026-02-01 09:00:00")
        invoices += Invoice(3, 3, "FAC-2026-002", "PRE-2026-010", "Web de otra empresa", "full", "manual", 1210.0, "2026-12-06 10:00:00")

        contracts += Contract(1, 1, "CTR-2026-004", "Contrato de desarrollo: tienda online",
            "<h2>Objeto</h2><p>El estudio desarrollará la tienda online del cliente.</p><p>Plazo de entrega: 31/01/2027.</p>",
            "pending_signature", "2026-12-01 10:00:00")
        contracts += Contract(2, 1, "CTR-2026-005", "Contrato de mantenimiento web",
            "<p>Mantenimiento mensual de la web del cliente.</p>", "draft", "2026-12-03 10:00:00", requiresVatId = true)
        contracts += Contract(3, 1, "CTR-2025-019", "Contrato web corporativa", "<p>Desarrollo de la web corporativa.</p>",
            "signed", "2025-06-01 10:00:00").apply {
            clientNif = "12345678Z"; signedAt = "2025-06-02 11:00:00"; signerName = "Lucía Romero"; hasSignature = true
        }
        contracts += Contract(4, 1, "CTR-2025-020", "Contrato de logotipo", "<p>Rediseño del logotipo.</p>",
            "cancelled", "2025-10-01 10:00:00")
        contracts += Contract(5, 3, "CTR-2026-009", "Contrato de otra empresa", "<p>Otro contrato.</p>",
            "pending_signature", "2026-12-05 10:00:00")

        cards += Card("pm_card_visa", 1, "visa", "4242", 12, 2028)
        cards += Card("pm_card_mc", 1, "mastercard", "4444", 3, 2027)
    }

    fun id() = ++nextId
}
