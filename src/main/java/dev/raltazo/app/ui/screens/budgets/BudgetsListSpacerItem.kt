/*
 * Supplies a lazy-list item body that adds 16 dp of empty vertical space.
 */
package dev.raltazo.app.ui.screens.budgets

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The LazyItemScope receiver lets this lambda be used directly as an item's content.
 */
internal val budgetsListSpacerItem: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(16.dp))
}
