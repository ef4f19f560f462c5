/*
 * Holds one project as an immutable value: status and dates, budget and payment figures, work
 * time, demo flags, and nested tracking, delivery and media records.
 */
package dev.raltazo.app.data.api.models

/**
 * The first nine parameters have no default and must be passed, nullable or not; later ones may be
 * omitted, which leaves media downloads allowed but delivery downloads not.
 */
data class Project(
    val id: Int,
    val name: String,
    val description: String?,
    val url: String?,
    val status: String,
    val start_date: String?,
    val end_date: String?,
    val budget: Double?,
    val current_task: String?,
    val is_working: Boolean = false,
    val total_work_seconds: Long = 0,
    val budget_id: Int? = null,
    val budget_number: String? = null,
    val budget_total: Double? = null,
    val deposit_amount: Double? = null,
    val budget_status: String? = null,
    val budget_token: String? = null,
    val can_pay_final: Boolean = false,
    val maintenance_available: Boolean = false,
    val maintenance_status: String? = null,
    val created_at: String? = null,
    val tracking: List<ProjectTracking>? = null,
    val budget_view_url: String? = null,
    val budget_pdf_url: String? = null,
    val demo_mode: Boolean = false,
    val demo_locked: Boolean = false,
    val delivery: ProjectDelivery? = null,
    val media: List<ProjectMedia>? = null,
    val can_download_media: Boolean = true,
    val can_download_delivery: Boolean = false
)
