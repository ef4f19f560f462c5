package dev.raltazo.app.ui.navigation

/**
 * Helpers puros de navegación: definen las rutas y cómo se interpolan sus
 * argumentos.
 */
object Routes {
    const val SPLASH = "splash"
    const val LOGIN = "login"
    const val REGISTER = "register"
    const val HOME = "home"
    const val PROJECTS = "projects"
    const val BUDGETS = "budgets"
    const val INVOICES = "invoices"
    const val SETTINGS = "settings"
    const val PROJECT_DETAIL = "project_detail/{projectId}"
    const val BUDGET_DETAIL = "budget_detail/{token}"
    const val MAINTENANCE = "maintenance/{projectId}"
    const val CONTRACTS = "contracts"
    const val CONTRACT_DETAIL = "contract_detail/{contractId}"

    /**
     * Each builder must keep its pattern's prefix above. Values are inserted unescaped, so a token
     * containing '/' or '?' would not match BUDGET_DETAIL.
     */
    fun projectDetail(projectId: Int) = "project_detail/$projectId"
    fun budgetDetail(token: String) = "budget_detail/$token"
    fun maintenance(projectId: Int) = "maintenance/$projectId"
    fun contractDetail(contractId: Int) = "contract_detail/$contractId"

    /** Rutas que muestran la barra de pestañas inferior. */
    val bottomTabs = listOf(HOME, PROJECTS, BUDGETS, INVOICES, SETTINGS)
}
