/*
 * Builds the app's whole navigation: a single NavController drives a Scaffold whose bottom bar and
 * NavHost both read the current back stack entry. The app starts on the splash, moves to login or
 * home, and then the five tabs, their detail screens, contracts and register hang off that
 * controller. Tab switches all go through openTab, so the bar and the home shortcuts keep the same
 * back stack shape. Logout and session-expiry events from AuthEventBus both go through toLogin,
 * which wipes the back stack so that nothing signed-in stays reachable.
 */
package dev.raltazo.app

import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import dev.raltazo.app.data.auth.AuthEventBus
import dev.raltazo.app.ui.navigation.Routes
import dev.raltazo.app.ui.navigation.invoicesDestination
import dev.raltazo.app.ui.screens.auth.LoginScreen
import dev.raltazo.app.ui.screens.auth.RegisterScreen
import dev.raltazo.app.ui.screens.budgets.BudgetDetailScreen
import dev.raltazo.app.ui.screens.budgets.BudgetsListScreen
import dev.raltazo.app.ui.screens.contracts.ContractDetailScreen
import dev.raltazo.app.ui.screens.contracts.ContractsListScreen
import dev.raltazo.app.ui.screens.home.HomeScreen
import dev.raltazo.app.ui.screens.maintenance.MaintenanceScreen
import dev.raltazo.app.ui.screens.projects.ProjectDetailScreen
import dev.raltazo.app.ui.screens.projects.ProjectsListScreen
import dev.raltazo.app.ui.screens.settings.SettingsScreen
import dev.raltazo.app.ui.screens.splash.SplashScreen
import dev.raltazo.app.ui.theme.LvCyan
import dev.raltazo.app.ui.theme.LvSurface
import dev.raltazo.app.ui.theme.LvTextMuted

/**
 * Private to this file, so other files cannot reference it.
 */
private data class BottomTab(val route: String, val label: String, val icon: ImageVector)

/**
 * The list order is the order of the bar items. Each route is compared with the current
 * destination route to mark the selected item.
 */
private val bottomTabs = listOf(
    BottomTab(Routes.HOME, "Inicio", Icons.Filled.Home),
    BottomTab(Routes.PROJECTS, "Proyectos", Icons.Filled.Folder),
    BottomTab(Routes.BUDGETS, "Presupuestos", Icons.Filled.Description),
    BottomTab(Routes.INVOICES, "Facturas", Icons.Filled.ReceiptLong),
    BottomTab(Routes.SETTINGS, "Ajustes", Icons.Filled.Settings),
)

/** Todas las rutas de la app; la barra inferior solo aparece en Routes.bottomTabs. */
@Composable
fun NavGraph() {
    val nav = rememberNavController()
    /**
     * A State, so the Scaffold recomposes and the bar's selection and visibility update after
     * every navigation.
     */
    val entry by nav.currentBackStackEntryAsState()
    /**
     * The destination's route pattern, not the filled-in path. Detail screens therefore never
     * equal a tab route and leave every tab unselected.
     */
    val route = entry?.destination?.route

    // A 401 on a call that carried a token: back to login with nothing left behind.
    LaunchedEffect(nav) {
        // The route check skips a second navigation when the user is already on login, because
        // toLogin would pop and rebuild that screen.
        AuthEventBus.unauthorized.collect { if (nav.currentDestination?.route != Routes.LOGIN) nav.toLogin() }
    }

    Scaffold(
        containerColor = MaterialTheme.colorScheme.background,
        bottomBar = {
            if (route in Routes.bottomTabs) {
                // Shown only while the current route is one of the tab routes. Splash, auth,
                // detail and contract screens get no bar.
                NavigationBar(containerColor = LvSurface) {
                    bottomTabs.forEach { tab ->
                        NavigationBarItem(
                            selected = route == tab.route,
                            onClick = { nav.openTab(tab.route) },
                            icon = { Icon(tab.icon, contentDescription = null) },
                            label = { Text(tab.label, maxLines = 1, style = MaterialTheme.typography.labelSmall) },
                            colors = NavigationBarItemDefaults.colors(
                                selectedIconColor = LvCyan,
                                selectedTextColor = LvCyan,
                                unselectedIconColor = LvTextMuted,
                                unselectedTextColor = LvTextMuted,
                            ),
                        )
                    }
                }
            }
        },
    ) { padding ->
        NavHost(
            navController = nav,
            startDestination = Routes.SPLASH,
            modifier = Modifier.padding(padding).consumeWindowInsets(padding),
        ) {
            composable(Routes.SPLASH) {
                // Splash is popped inclusively, so back from home or login exits instead of
                // returning to the splash.
                SplashScreen(onNavigate = { loggedIn ->
                    nav.navigate(if (loggedIn) Routes.HOME else Routes.LOGIN) {
                        popUpTo(Routes.SPLASH) { inclusive = true }
                    }
                })
            }
            composable(Routes.LOGIN) {
                // After login the login entry is popped, so back from home cannot reach the form
                // again.
                LoginScreen(
                    onLoggedIn = { nav.navigate(Routes.HOME) { popUpTo(Routes.LOGIN) { inclusive = true } } },
                    onGoRegister = { nav.navigate(Routes.REGISTER) },
                )
            }
            // Register is pushed on top of login, so popping it returns to the login form.
            composable(Routes.REGISTER) { RegisterScreen(onBack = { nav.popBackStack() }) }
            composable(Routes.HOME) {
                // The home shortcuts use openTab, just like the bar, so a tab opened from here
                // gets the same stack as one tapped in the bar.
                HomeScreen(
                    onNavigateProjects = { nav.openTab(Routes.PROJECTS) },
                    onNavigateBudgets = { nav.openTab(Routes.BUDGETS) },
                    onNavigateInvoices = { nav.openTab(Routes.INVOICES) },
                    onNavigateSettings = { nav.openTab(Routes.SETTINGS) },
                )
            }
            // Routes.projectDetail fills in the id that PROJECT_DETAIL declares as an Int
            // argument.
            composable(Routes.PROJECTS) { ProjectsListScreen(onOpenProject = { nav.navigate(Routes.projectDetail(it)) }) }
            // If the argument is missing, the screen receives 0 as the project id.
            composable(Routes.PROJECT_DETAIL, arguments = listOf(navArgument("projectId") { type = NavType.IntType })) {
                ProjectDetailScreen(
                    projectId = it.arguments?.getInt("projectId") ?: 0,
                    onBack = { nav.popBackStack() },
                    onOpenMaintenance = { id -> nav.navigate(Routes.maintenance(id)) },
                )
            }
            // Maintenance has its own route keyed by the same projectId argument and is pushed on
            // top of the project detail.
            composable(Routes.MAINTENANCE, arguments = listOf(navArgument("projectId") { type = NavType.IntType })) {
                MaintenanceScreen(projectId = it.arguments?.getInt("projectId") ?: 0, onBack = { nav.popBackStack() })
            }
            composable(Routes.BUDGETS) { BudgetsListScreen(onOpenBudget = { nav.navigate(Routes.budgetDetail(it)) }) }
            // Budgets are opened by a string token, not a numeric id. A missing argument becomes
            // an empty string.
            composable(Routes.BUDGET_DETAIL, arguments = listOf(navArgument("token") { type = NavType.StringType })) {
                BudgetDetailScreen(token = it.arguments?.getString("token").orEmpty(), onBack = { nav.popBackStack() })
            }
            // The content lambda comes from the ui.navigation package instead of being written
            // inline here.
            composable(Routes.INVOICES, content = invoicesDestination)
            composable(Routes.SETTINGS) {
                // Logging out clears the whole back stack through toLogin, in the same way a 401
                // does.
                SettingsScreen(onOpenContracts = { nav.navigate(Routes.CONTRACTS) }, onLoggedOut = { nav.toLogin() })
            }
            composable(Routes.CONTRACTS) {
                ContractsListScreen(onOpenContract = { nav.navigate(Routes.contractDetail(it)) }, onBack = { nav.popBackStack() })
            }
            // Contract details sit above the contracts list, which is itself pushed from settings,
            // so back walks the stack contract, list, settings.
            composable(Routes.CONTRACT_DETAIL, arguments = listOf(navArgument("contractId") { type = NavType.IntType })) {
                ContractDetailScreen(contractId = it.arguments?.getInt("contractId") ?: 0, onBack = { nav.popBackStack() })
            }
        }
    }
}

/** Switches bottom tab, keeping one copy of each tab above Home. */
private fun NavHostController.openTab(route: String) = navigate(route) {
    // Pops everything above Home and saves it. For example, with Home, Projects, ProjectDetail on
    // the stack, tapping Budgets leaves Home, Budgets, and the Projects stack is kept for later.
    popUpTo(Routes.HOME) { saveState = true }
    // Tapping the tab that is already on top does not push a second copy.
    launchSingleTop = true
    // Brings back a saved stack for this tab, so returning to Projects in the example above shows
    // ProjectDetail again.
    restoreState = true
}

private fun NavHostController.toLogin() = navigate(Routes.LOGIN) {
    // Pops up to the graph root inclusively, which empties the stack so that back from login
    // leaves the app.
    popUpTo(graph.id) { inclusive = true }
}
