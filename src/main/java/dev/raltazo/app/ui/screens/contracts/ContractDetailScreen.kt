/*
 * Shows one contract and lets the user open or share its PDF, fill in tax data and sign it by
 * drawing. ContractDetailViewModel, one per contract id, holds the loading, PDF, tax-form and
 * signing state; the screen reads that state flow and sends every edit and button press back
 * through the ViewModel's methods. PDF bytes arrive in the state, are handed to PdfUtil once and
 * then cleared. The signature is kept in the composition as lists of pixel points; on submit,
 * encodeSignaturePng redraws them onto a bitmap the size of the canvas and passes a base64 PNG
 * data URI to vm.sign.
 */
package dev.raltazo.app.ui.screens.contracts

import android.graphics.Bitmap
import android.util.Base64
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.asAndroidPath
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import dev.raltazo.app.data.AppContainer
import dev.raltazo.app.ui.components.ErrorView
import dev.raltazo.app.ui.components.GradientButton
import dev.raltazo.app.ui.components.InlineBanner
import dev.raltazo.app.ui.components.LoadingView
import dev.raltazo.app.ui.components.LvwsCard
import dev.raltazo.app.ui.components.LvwsTextField
import dev.raltazo.app.ui.components.LvwsTopBar
import dev.raltazo.app.ui.components.StatusBadge
import dev.raltazo.app.ui.components.contractStatusLabel
import dev.raltazo.app.ui.components.contractStatusTone
import dev.raltazo.app.ui.theme.LvCyan
import dev.raltazo.app.ui.theme.LvTextMuted
import dev.raltazo.app.ui.theme.LvTextWhite
import dev.raltazo.app.util.Formatters
import dev.raltazo.app.util.PdfUtil
import java.io.ByteArrayOutputStream

/** Detalle de un contrato: descargar/compartir PDF, firmar, formulario de NIF. */
@Composable
fun ContractDetailScreen(contractId: Int, onBack: () -> Unit) {
    val context = LocalContext.current
    // The key gives each contract id its own ViewModel in the store, for example "contract_42" for
    // id 42; the factory runs only when no ViewModel exists yet for that key.
    val vm: ContractDetailViewModel = viewModel(
        key = "contract_$contractId",
        factory = viewModelFactory {
            initializer { ContractDetailViewModel(AppContainer.repository(context), contractId) }
        }
    )
    // Collection pauses while the lifecycle is below STARTED, so state updates are not read while
    // the screen is in the background.
    val state by vm.state.collectAsStateWithLifecycle()

    // Firma en el lienzo: camino (puntos en píxeles) por trazo.
    val strokes = remember { mutableStateListOf<List<Offset>>() }
    // Each finished drag adds one whole list here; a mutableStateListOf is used so every add or
    // clear makes the Canvas redraw.
    val currentStroke = remember { mutableStateOf<List<Offset>>(emptyList()) }
    // Set from the Box around the Canvas; because the Canvas fills that Box, this is the drawing
    // area in pixels and gives the bitmap size for the PNG.
    val canvasSize = remember { mutableStateOf(IntSize.Zero) }

    // Consume el PDF recibido (abrir o compartir) y limpia el buffer.
    LaunchedEffect(state.pdfBytes, state.pdfAction) {
        val bytes = state.pdfBytes
        val action = state.pdfAction
        val name = state.pdfFileName
        // All three values must be present; when the ViewModel has cleared the bytes, the effect
        // runs again with null keys and does nothing.
        if (bytes != null && action != null && name != null) {
            when (action) {
                ContractPdfAction.OPEN -> PdfUtil.openPdf(context, name, bytes)
                ContractPdfAction.SHARE -> PdfUtil.sharePdf(context, name, bytes)
            }
            // Clearing matters because the ViewModel outlives the composition: if the effect
            // started again with the same bytes still in state, the PDF would be opened or shared
            // a second time.
            vm.clearPdfBytes()
        }
    }

    Scaffold(
        topBar = {
            LvwsTopBar(
                title = state.contract?.contract_number ?: "Contrato",
                onBack = onBack,
                actions = {
                    TextButton(onClick = { vm.downloadPdf(ContractPdfAction.OPEN) }) { Text("Ver PDF", color = LvCyan) }
                    TextButton(onClick = { vm.downloadPdf(ContractPdfAction.SHARE) }) { Text("Compartir", color = LvCyan) }
                }
            )
        }
    ) { padding ->
        when {
            // Loading is checked before error, so the spinner wins while both flags are set.
            state.loading -> LoadingView(Modifier.padding(padding))
            // The elvis is needed because a delegated state property can't be smart-cast after the
            // null check; retry calls vm.load().
            state.error != null -> ErrorView(message = state.error ?: "", modifier = Modifier.padding(padding), onRetry = { vm.load() })
            else -> {
                // With no contract and neither loading nor error, the content lambda returns early
                // and the area stays empty.
                val contract = state.contract ?: return@Scaffold
                // Both "pending_signature" and "draft" open the signature section below.
                val pending = contract.status == "pending_signature" || contract.status == "draft"

                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(padding)
                        .verticalScroll(rememberScrollState())
                        .padding(20.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // ── Cabecera del contrato ────────────────────────────
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(contract.title ?: "Contrato", color = LvTextWhite, style = MaterialTheme.typography.titleLarge, modifier = Modifier.weight(1f))
                        StatusBadge(text = contractStatusLabel(contract.status), tone = contractStatusTone(contract.status))
                    }
                    Text("Creado: ${Formatters.date(contract.created_at)}", color = LvTextMuted, style = MaterialTheme.typography.labelMedium)
                    if (!contract.signed_at.isNullOrBlank()) {
                        Text("Firmado: ${Formatters.date(contract.signed_at)} · ${contract.signer_name ?: ""}", color = LvTextMuted, style = MaterialTheme.typography.labelMedium)
                    }

                    // The banners always stack in this order: PDF error, tax success, tax error,
                    // sign success, sign error; each appears only while its message is non-null.
                    state.pdfError?.let { InlineBanner(it, success = false) }
                    state.taxIdSuccess?.let { InlineBanner(it, success = true) }
                    state.taxIdError?.let { InlineBanner(it, success = false) }
                    state.signSuccess?.let { InlineBanner(it, success = true) }
                    state.signError?.let { InlineBanner(it, success = false) }

                    // ── NIF requerido: formulario de NIF ─────────────────
                    if (state.needsTaxId) {
                        // While needsTaxId is true this form replaces both the contract body and
                        // the signature section, so signing is only reachable after the ViewModel
                        // clears that flag.
                        LvwsCard {
                            Text("Antes de firmar necesitamos tu NIF/CIF", color = LvCyan, style = MaterialTheme.typography.titleMedium)
                            Text(
                                "Te pedimos el NIF para emitir las facturas impositivas correctamente.",
                                color = LvTextMuted,
                                style = MaterialTheme.typography.labelMedium
                            )
                            LvwsTextField(
                                value = state.taxId,
                                onValueChange = vm::updateTaxId,
                                label = "NIF/CIF",
                                placeholder = "Ej. 12345678Z o B12345678"
                            )
                            // Only a value of exactly true shows the field; null or false hides
                            // it.
                            if (state.contract?.requiresVatId == true) {
                                LvwsTextField(
                                    value = state.clientVatId,
                                    onValueChange = vm::onClientVatIdChange,
                                    label = "VAT ID",
                                    placeholder = "Ej. ES12345678Z o id fiscal extranjero"
                                )
                            }
                            LvwsTextField(
                                value = state.billingEmail,
                                onValueChange = vm::onBillingEmailChange,
                                label = "Email de facturación",
                                placeholder = "facturacion@empresa.example",
                                keyboardType = KeyboardType.Email
                            )
                            LvwsTextField(
                                value = state.clientAddress,
                                onValueChange = vm::onClientAddressChange,
                                label = "Dirección fiscal (opcional)",
                                placeholder = "Calle, nº, ciudad"
                            )
                            // The button is disabled while saving, so repeated taps can't call
                            // saveTaxId again before the first save ends.
                            GradientButton(
                                text = if (state.savingTaxId) "Guardando…" else "Guardar datos y firmar",
                                loading = state.savingTaxId,
                                enabled = !state.savingTaxId,
                                onClick = vm::saveTaxId
                            )
                        }
                    } else {
                        // ── Datos del contrato ───────────────────────────
                        LvwsCard {
                            Text("Contrato ${contract.contract_number ?: ""}", color = LvTextWhite, style = MaterialTheme.typography.titleMedium)
                            ContractBodySection(contract)
                        }

                        // ── Firma ────────────────────────────────────────
                        if (pending) {
                            Text("Firma el contrato", color = LvCyan, style = MaterialTheme.typography.titleMedium)
                            if (!contract.client_nif.isNullOrBlank()) {
                                Text("NIF/CIF: ${contract.client_nif}", color = LvTextMuted, style = MaterialTheme.typography.labelMedium)
                            }
                            LvwsTextField(
                                value = state.signerName,
                                onValueChange = vm::updateSignerName,
                                label = "Nombre del firmante"
                            )
                            Text("Dibuja tu firma", color = LvTextMuted, style = MaterialTheme.typography.labelMedium)

                            // The Box clips and draws the white background and border; the Canvas
                            // inside only draws the strokes.
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(160.dp)
                                    .clip(RoundedCornerShape(12.dp))
                                    .background(Color.White)
                                    .border(1.dp, LvCyan.copy(alpha = 0.4f), RoundedCornerShape(12.dp))
                                    .onSizeChanged { canvasSize.value = it }
                            ) {
                                Canvas(
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .pointerInput(Unit) {
                                            // Each drag event replaces currentStroke with a new,
                                            // longer list, which triggers a redraw; consume()
                                            // keeps the scrolling Column from taking the drag.
                                            // onDragEnd moves a non-empty stroke into strokes,
                                            // while onDragCancel drops it.
                                            detectDragGestures(
                                                onDragStart = { offset -> currentStroke.value = listOf(offset) },
                                                onDrag = { change, _ ->
                                                    change.consume()
                                                    currentStroke.value = currentStroke.value + change.position
                                                },
                                                onDragEnd = {
                                                    if (currentStroke.value.isNotEmpty()) strokes.add(currentStroke.value)
                                                    currentStroke.value = emptyList()
                                                },
                                                onDragCancel = { currentStroke.value = emptyList() }
                                            )
                                        }
                                ) {
                                    // 3.5 pixels, the same stroke width the PNG paint uses, so the
                                    // preview and the saved image have lines of the same
                                    // thickness.
                                    val stroke = Stroke(width = 3.5f)
                                    strokes.forEach { s ->
                                        drawPath(path = s.toPath(), color = Color.Black, style = stroke)
                                    }
                                    // The stroke still being drawn is painted on top of the
                                    // finished ones so the user sees the line as it forms.
                                    if (currentStroke.value.isNotEmpty()) {
                                        drawPath(path = currentStroke.value.toPath(), color = Color.Black, style = stroke)
                                    }
                                }
                            }
                            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                                // Both lists are reset, so a drag in progress is also erased.
                                TextButton(onClick = { strokes.clear(); currentStroke.value = emptyList() }) {
                                    Text("Limpiar firma", color = LvCyan)
                                }
                            }
                            // Disabled while signing to avoid a second sign call; only strokes
                            // already in the finished list are encoded, taken as a snapshot copy
                            // with toList.
                            GradientButton(
                                text = if (state.signing) "Firmando…" else "Firmar contrato",
                                enabled = !state.signing
                            ) {
                                // Tamaño mínimo de 1 px por eje para poder crear el bitmap.
                                vm.sign(encodeSignaturePng(strokes.toList(), canvasSize.value.width.coerceAtLeast(1), canvasSize.value.height.coerceAtLeast(1)))
                            }
                        } else if (contract.status == "signed") {
                            // Any other status shows neither the signature section nor a banner.
                            InlineBanner("Este contrato ya está firmado.", success = true)
                        } else if (contract.status == "cancelled") {
                            InlineBanner("Este contrato está cancelado.", success = false)
                        }
                    }
                }
            }
        }
    }
}

/** Convierte un trazo (puntos en píxeles) en un [Path] de Compose. */
private fun List<Offset>.toPath(): Path = Path().apply {
    // An empty stroke gives an empty Path.
    if (isEmpty()) return@apply
    // Example: [(10,20),(30,40),(50,20)] becomes moveTo(10,20), then lineTo(30,40) and
    // lineTo(50,20); a single point yields only a moveTo, which draws nothing with a stroke style.
    moveTo(first().x, first().y)
    drop(1).forEach { lineTo(it.x, it.y) }
}

/**
 * Codifica los trazos dibujados a PNG (fondo blanco, trazo negro) y lo devuelve
 * como data-URI `data:image/png;base64,…`.
 */
private fun encodeSignaturePng(strokes: List<List<Offset>>, width: Int, height: Int): String {
    // No strokes or a non-positive size returns an empty string without creating a bitmap.
    if (strokes.isEmpty() || width <= 0 || height <= 0) return ""
    // ARGB_8888 with the canvas's own width and height maps each recorded point to the same pixel.
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = android.graphics.Canvas(bitmap)
    // White fill first, so the PNG has an opaque background rather than transparent pixels.
    canvas.drawColor(android.graphics.Color.WHITE)
    // Round caps and joins with anti-aliasing smooth the corners between the short line segments
    // of a stroke.
    val paint = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply {
        color = android.graphics.Color.BLACK
        style = android.graphics.Paint.Style.STROKE
        strokeWidth = 3.5f
        strokeCap = android.graphics.Paint.Cap.ROUND
        strokeJoin = android.graphics.Paint.Join.ROUND
    }
    strokes.forEach { stroke ->
        if (stroke.isEmpty()) return@forEach
        // The stroke is built as a Compose Path and converted with asAndroidPath, since the bitmap
        // canvas is an android.graphics.Canvas.
        val path = Path()
        path.moveTo(stroke.first().x, stroke.first().y)
        stroke.drop(1).forEach { path.lineTo(it.x, it.y) }
        canvas.drawPath(path.asAndroidPath(), paint)
    }
    val out = ByteArrayOutputStream()
    // PNG is lossless, so the quality value has no effect here.
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
    // The bitmap is not used after compression, so its pixel memory is freed at once.
    bitmap.recycle()
    // NO_WRAP keeps the base64 text free of line breaks, so the data URI is a single string.
    val b64 = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    return "data:image/png;base64,$b64"
}
