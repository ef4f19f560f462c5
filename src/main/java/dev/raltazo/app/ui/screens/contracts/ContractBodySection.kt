/*
 * Renders a contract's HTML body in a fixed-size WebView under a "Contenido" heading, inside the
 * caller's column. The factory creates the WebView once, with a transparent background and
 * JavaScript turned off. The update block wraps body_html in a small HTML page with its own styles
 * and loads it into that same view each time update runs. A null body becomes an empty string,
 * which leaves an empty styled page.
 */
package dev.raltazo.app.ui.screens.contracts

import android.content.Context
import android.webkit.WebView
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

import dev.raltazo.app.data.api.models.Contract
import dev.raltazo.app.ui.theme.LvCyan

/** Sección con el cuerpo HTML del contrato (render vía WebView). */
@Composable
internal fun ColumnScope.ContractBodySection(contract: Contract) {
    Column(
        modifier = Modifier
            .padding(12.dp),
        verticalArrangement = Arrangement.Top,
    ) {
        Text(
            text = "Contenido",
            color = LvCyan,
            style = MaterialTheme.typography.titleMedium,
        )
        Spacer(Modifier.height(8.dp))
        // The view fills the width but is always 280dp tall, whatever the length of the body. The
        // factory only sets up the view; the update block is what fills it with content.
        AndroidView(
            modifier = Modifier
                .fillMaxWidth()
                .height(280.dp),
            factory = { ctx: Context ->
                WebView(ctx).apply {
                    // A transparent background lets the screen's colour show through, because the
                    // wrapper's CSS also sets the body background to transparent.
                    setBackgroundColor(android.graphics.Color.TRANSPARENT)
                    // Scripts inside the contract HTML do not run.
                    settings.javaScriptEnabled = false
                }
            },
            update = { webView: WebView ->
                val html = contract.body_html ?: ""
                val wrapped = """
                                        <html><head>
                                        <meta name="viewport" content="width=device-width, initial-scale=1" />
                                        <style>
                                          body { color: #f5f7fa; background: transparent; font-family: sans-serif;
                                                 font-size: 14px; line-height: 1.45; margin: 0; padding: 0; }
                                          a { color: #00d4ff; }
                                          table { width: 100%; border-collapse: collapse; margin: 8px 0; }
                                          th, td { border: 1px solid #445; padding: 6px; text-align: left; }
                                          th { color: #00d4aa; }
                                        </style>
                                        </head><body>$html</body></html>
                                    """.trimIndent()
                webView.loadDataWithBaseURL(null, wrapped, "text/html", "UTF-8", null)
            },
        )
    }
}
