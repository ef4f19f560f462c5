/*
 * Shared Compose building blocks that use the app's Lv theme colours: primary and secondary
 * buttons, a status banner, a text field, a top bar, cards and the loading, error and empty
 * placeholders. Screens combine them in a common pattern: LoadingView while a call runs, ErrorView
 * with a retry callback on failure, EmptyState when a list is empty, and LvwsCard for each item.
 * All of them fill the available width, so callers control size mainly through their parent
 * layout.
 */
package dev.raltazo.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import dev.raltazo.app.ui.theme.LvBackground
import dev.raltazo.app.ui.theme.LvCyan
import dev.raltazo.app.ui.theme.LvError
import dev.raltazo.app.ui.theme.LvGreen
import dev.raltazo.app.ui.theme.LvSurface
import dev.raltazo.app.ui.theme.LvTextMuted
import dev.raltazo.app.ui.theme.LvTextWhite

/** Tono de una StatusBadge. */
enum class BadgeTone { NEUTRAL, INFO, SUCCESS, WARNING, DANGER }

/** Botón principal: degradado cian-verde; muestra un spinner mientras loading. */
@Composable
fun GradientButton(
    text: String,
    modifier: Modifier = Modifier,
    loading: Boolean = false,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    // Loading counts as disabled, so a running action cannot be clicked again.
    val active = enabled && !loading
    // contentPadding is zero and both container colours are the surface colour, so the inner
    // gradient Box covers the whole button face.
    Button(
        onClick = onClick,
        enabled = active,
        modifier = modifier.fillMaxWidth().height(50.dp),
        shape = RoundedCornerShape(12.dp),
        contentPadding = PaddingValues(0.dp),
        colors = ButtonDefaults.buttonColors(containerColor = LvSurface, disabledContainerColor = LvSurface),
    ) {
        // When inactive, the gradient uses the muted colour at both ends, which gives a flat grey
        // fill.
        Box(
            Modifier
                .fillMaxSize()
                .background(
                    if (active) Brush.horizontalGradient(listOf(LvCyan, LvGreen))
                    else Brush.horizontalGradient(listOf(LvTextMuted, LvTextMuted)),
                ),
            contentAlignment = Alignment.Center,
        ) {
            if (loading) {
                // The spinner takes the place of the label instead of sitting beside it.
                CircularProgressIndicator(Modifier.size(22.dp), color = LvBackground, strokeWidth = 2.dp)
            } else {
                Text(text, color = LvBackground, style = MaterialTheme.typography.labelLarge)
            }
        }
    }
}

/** Botón secundario con borde cian. */
@Composable
fun SecondaryButton(
    text: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    // A full-width outline button. When disabled, its text turns muted instead of cyan.
    OutlinedButton(
        onClick = onClick,
        enabled = enabled,
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.outlinedButtonColors(contentColor = LvCyan, disabledContentColor = LvTextMuted),
    ) {
        Text(text)
    }
}

/** Aviso en línea: verde si success, rojo si no. */
@Composable
fun InlineBanner(text: String, success: Boolean, modifier: Modifier = Modifier) {
    // The text and the tinted background (14% alpha) share one colour, so a success banner is
    // green on pale green.
    val color = if (success) LvGreen else LvError
    // The modifier order matters. The first padding is an outer top margin, then the shape is
    // clipped and filled, and the last padding insets the text inside the fill.
    Text(
        text = text,
        color = color,
        style = MaterialTheme.typography.bodyMedium,
        modifier = modifier
            .padding(top = 12.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(color.copy(alpha = 0.14f))
            .padding(12.dp),
    )
}

/**
 * A single-line, full-width outlined field with rounded corners. isPassword masks the text, and
 * keyboardType picks the soft keyboard.
 */
@Composable
fun LvwsTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    keyboardType: KeyboardType = KeyboardType.Text,
    isPassword: Boolean = false,
    placeholder: String? = null,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        placeholder = placeholder?.let { { Text(it) } },
        singleLine = true,
        visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        shape = RoundedCornerShape(12.dp),
        modifier = Modifier.fillMaxWidth(),
    )
}

/**
 * The top bar always shows a back arrow wired to onBack. Extra icons go in actions.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LvwsTopBar(title: String, onBack: () -> Unit, actions: @Composable RowScope.() -> Unit = {}) {
    TopAppBar(
        title = { Text(title, color = LvTextWhite) },
        navigationIcon = {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Volver", tint = LvTextWhite)
            }
        },
        actions = actions,
        colors = TopAppBarDefaults.topAppBarColors(containerColor = LvBackground),
    )
}

/** Tarjeta de superficie; clicable solo si se pasa onClick. */
@Composable
fun LvwsCard(onClick: (() -> Unit)? = null, content: @Composable ColumnScope.() -> Unit) {
    val shape = RoundedCornerShape(16.dp)
    val colors = CardDefaults.cardColors(containerColor = LvSurface)
    // Two Card overloads, because the clickable one needs a non-null onClick. Without it, the card
    // gets no click handling at all.
    if (onClick != null) {
        Card(onClick = onClick, shape = shape, colors = colors, modifier = Modifier.fillMaxWidth(), content = content)
    } else {
        Card(shape = shape, colors = colors, modifier = Modifier.fillMaxWidth(), content = content)
    }
}

/**
 * A centred cyan spinner with 32 dp of padding. It fills only the width, not the height.
 */
@Composable
fun LoadingView(modifier: Modifier = Modifier) {
    Box(modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = LvCyan)
    }
}

/**
 * Shows the message in the error colour above a retry button that calls onRetry.
 */
@Composable
fun ErrorView(message: String, onRetry: () -> Unit, modifier: Modifier = Modifier) {
    Column(
        modifier.fillMaxWidth().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(message, color = LvError, textAlign = TextAlign.Center)
        SecondaryButton(text = "Reintentar", onClick = onRetry)
    }
}

/**
 * A centred title, with an optional muted message below it when message is not null.
 */
@Composable
fun EmptyState(title: String, message: String? = null) {
    Column(
        Modifier.fillMaxWidth().padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(title, color = LvTextWhite, style = MaterialTheme.typography.titleMedium, textAlign = TextAlign.Center)
        message?.let { Text(it, color = LvTextMuted, style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center) }
    }
}
