/*
 * Renders one client project: its status, details, final delivery, demo media, maintenance entry,
 * final payment and tracking history. ProjectDetailScreen gets a ProjectDetailViewModel keyed to
 * the project id and reads its state as a single ProjectDetailUiState. Side effects are driven by
 * that state: a payment sheet opens when a client secret and publishable key appear, and file
 * bytes are shared and then cleared through the view model. ProjectDetailContent is stateless and
 * sends every user action back to view model methods through lambdas. Video demos are downloaded
 * to the cache and played from a FileProvider URI, and the window is kept secure while the project
 * is in demo mode.
 */
package dev.raltazo.app.ui.screens.projects

import android.app.Activity
import android.net.Uri
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.VideoView
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.FileProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import coil.ImageLoader
import coil.compose.AsyncImage
import com.stripe.android.PaymentConfiguration
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.PaymentSheetResult
import com.stripe.android.paymentsheet.PaymentSheetResultCallback
import com.stripe.android.paymentsheet.rememberPaymentSheet
import dev.raltazo.app.data.AppContainer
import dev.raltazo.app.data.api.models.ProjectMedia
import dev.raltazo.app.data.api.models.ProjectTracking
import dev.raltazo.app.data.repository.ApiResult
import dev.raltazo.app.ui.components.GradientButton
import dev.raltazo.app.ui.components.LvwsCard
import dev.raltazo.app.ui.components.LvwsTextField
import dev.raltazo.app.ui.components.LvwsTopBar
import dev.raltazo.app.ui.components.EmptyState
import dev.raltazo.app.ui.components.ErrorView
import dev.raltazo.app.ui.components.InlineBanner
import dev.raltazo.app.ui.components.LoadingView
import dev.raltazo.app.ui.components.SecondaryButton
import dev.raltazo.app.ui.components.StatusBadge
import dev.raltazo.app.ui.components.maintenanceStatusTone
import dev.raltazo.app.ui.components.projectStatusTone
import dev.raltazo.app.ui.theme.LvCyan
import dev.raltazo.app.ui.theme.LvGreen
import dev.raltazo.app.ui.theme.LvTextMuted
import dev.raltazo.app.ui.theme.LvTextWhite
import dev.raltazo.app.util.FileUtil
import dev.raltazo.app.util.Formatters

@Composable
fun ProjectDetailScreen(
    projectId: Int,
    onBack: () -> Unit,
    onOpenMaintenance: (Int) -> Unit
) {
    val context = LocalContext.current
    // The factory runs only when no view model for this screen is stored yet, so the projectId
    // given at creation stays with it across recompositions and configuration changes.
    val vm: ProjectDetailViewModel = viewModel(
        factory = viewModelFactory { initializer { ProjectDetailViewModel(AppContainer.repository(context), projectId) } }
    )
    val state by vm.state.collectAsStateWithLifecycle()
    val imageLoader = remember { AppContainer.imageLoader(context) }

    // Remembered per view model so the payment sheet keeps one stable callback. Completed confirms
    // the payment on the server side of the view model, Canceled and Failed only update state, and
    // a failure with no message falls back to a fixed Spanish text.
    val paymentSheetCallback = remember(vm) {
        PaymentSheetResultCallback { result ->
            when (result) {
                is PaymentSheetResult.Completed -> vm.confirmFinalPayment()
                is PaymentSheetResult.Canceled -> vm.onPaymentCancelled()
                is PaymentSheetResult.Failed -> vm.onPaymentFailed(result.error.message ?: "El pago no se pudo completar")
            }
        }
    }
    // rememberPaymentSheet has to be called unconditionally during composition, because it
    // registers the result callback before the sheet is ever presented.
    val paymentSheet = rememberPaymentSheet(paymentSheetCallback)

    // The effect restarts only when one of the two keys changes, so recomposing with the same pair
    // does not present the sheet again. PaymentConfiguration.init must run before presenting,
    // because the sheet reads the publishable key from that global configuration.
    LaunchedEffect(state.clientSecret, state.publishableKey) {
        val clientSecret = state.clientSecret
        val publishableKey = state.publishableKey
        if (clientSecret != null && publishableKey != null) {
            PaymentConfiguration.init(context, publishableKey)
            paymentSheet.presentWithPaymentIntent(
                clientSecret,
                PaymentSheet.Configuration("RaltaZo")
            )
        }
    }

    // Clearing the result after sharing matters because LaunchedEffect also runs each time it
    // enters composition. If the bytes were still set, returning to the screen or a configuration
    // change would save and share the same ZIP again.
    LaunchedEffect(state.deliveryBytes, state.deliveryFileName) {
        val bytes = state.deliveryBytes
        val name = state.deliveryFileName
        if (bytes != null && name != null) {
            FileUtil.saveAndShareZip(context, name, bytes)
            vm.clearDeliveryResult()
        }
    }

    // This works the same way as the delivery effect above, for a single demo file instead of the
    // ZIP.
    LaunchedEffect(state.mediaBytes, state.mediaFileName) {
        val bytes = state.mediaBytes
        val name = state.mediaFileName
        if (bytes != null && name != null) {
            FileUtil.saveAndShareMedia(context, name, bytes)
            vm.clearMediaResult()
        }
    }

    // The secure effect stays in composition only while demo_mode is true. When the flag turns
    // false or the screen leaves, its onDispose clears FLAG_SECURE.
    if (state.project?.demo_mode == true) {
        SecureWindowEffect()
    }

    Scaffold(
        topBar = { LvwsTopBar(title = state.project?.name ?: "Proyecto", onBack = onBack) }
    ) { inner ->
        Column(Modifier.fillMaxSize().padding(inner)) {
            // Order decides priority. A load in progress hides any old error, and an error hides
            // the not-found message, so "not found" appears only after a load ends with no error
            // and no project.
            when {
                state.loading -> LoadingView()
                // The `?: ""` is needed because state is a delegated property, so the compiler
                // cannot smart-cast error to non-null after the check above.
                state.error != null -> ErrorView(state.error ?: "", onRetry = vm::load)
                state.project == null -> EmptyState("No se ha encontrado el proyecto")
                else -> ProjectDetailContent(
                    state = state,
                    loader = imageLoader,
                    mediaUrl = vm::mediaUrl,
                    onPromoCodeChange = vm::onPromoCodeChange,
                    onCheckPromo = vm::checkPromoCode,
                    onPay = vm::startFinalPayment,
                    onOpenMaintenance = onOpenMaintenance,
                    onRefresh = vm::load,
                    onDownloadDelivery = vm::downloadDelivery,
                    onToggleMedia = vm::toggleMediaExpanded,
                    onDownloadMedia = vm::downloadMedia
                )
            }
        }
    }
}

// Blocks screenshots and screen recording while the demo is on screen.
@Composable
private fun SecureWindowEffect() {
    val view = LocalView.current
    // The Unit key sets the flag once when the effect enters composition and clears it once on
    // dispose. When the view's context is not an Activity, window is null and both calls are
    // skipped.
    DisposableEffect(Unit) {
        val window = (view.context as? Activity)?.window
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        onDispose {
            window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }
}

@Composable
private fun ProjectDetailContent(
    state: ProjectDetailUiState,
    loader: ImageLoader,
    mediaUrl: (Int, Boolean) -> String,
    onPromoCodeChange: (String) -> Unit,
    onCheckPromo: () -> Unit,
    onPay: () -> Unit,
    onOpenMaintenance: (Int) -> Unit,
    onRefresh: () -> Unit,
    onDownloadDelivery: () -> Unit,
    onToggleMedia: (Int) -> Unit,
    onDownloadMedia: (Int, String) -> Unit
) {
    // This gives a non-null local for the rest of the layout. If project is null, the composable
    // emits nothing.
    val project = state.project ?: return
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(20.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            StatusBadge(
                text = Formatters.projectStatusLabel(project.status),
                tone = projectStatusTone(project.status)
            )
            if (project.is_working) {
                Text("\uD83D\uDFE2 En curso", color = LvGreen, style = MaterialTheme.typography.labelLarge)
            }
        }

        // The banner text depends on demo_locked: a locked demo means the ZIP downloads the "demo
        // finished" page, while an unlocked one means the ZIP is the working site.
        if (project.demo_mode) {
            InlineBanner(
                text = if (project.demo_locked) {
                    "Demo inutilizada: el ZIP descarga «demo terminada»."
                } else {
                    "Modo demostración: capturas protegidas; el ZIP es la web usable."
                },
                success = false,
                modifier = Modifier.padding(top = 12.dp)
            )
        }

        if (!project.description.isNullOrBlank()) {
            Text(
                text = project.description,
                color = LvTextMuted,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.padding(top = 12.dp)
            )
        }

        // The current task appears only while work is running and the task has text, so a stale
        // task is not shown on an idle project.
        if (project.is_working && !project.current_task.isNullOrBlank()) {
            Text(
                text = "Ahora: ${project.current_task}",
                color = LvCyan,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.padding(top = 8.dp)
            )
        }

        Spacer(Modifier.height(16.dp))
        LvwsCard {
            Column(modifier = Modifier.padding(16.dp)) {
                Text("Detalles", color = LvCyan, style = MaterialTheme.typography.titleMedium)
                Spacer(Modifier.height(8.dp))
                DetailRow("Tiempo trabajado", Formatters.workDuration(project.total_work_seconds))
                DetailRow("Inicio", Formatters.date(project.start_date))
                DetailRow("Entrega estimada", Formatters.date(project.end_date))
                if (project.budget_total != null) {
                    DetailRow("Presupuesto", Formatters.eur(project.budget_total))
                }
                // A deposit of 0 or null hides the row, so only a deposit greater than zero is
                // listed as paid.
                if (project.deposit_amount != null && project.deposit_amount > 0) {
                    DetailRow("Anticipo pagado", Formatters.eur(project.deposit_amount))
                }
            }
        }

        val delivery = project.delivery
        // The card appears if the server marks the delivery as available or allows downloading.
        // When delivery is null, the file name falls back to "entrega.zip" and the size and date
        // are formatted from null.
        if (delivery?.available == true || project.can_download_delivery) {
            Spacer(Modifier.height(16.dp))
            LvwsCard {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text("Entrega final", color = LvCyan, style = MaterialTheme.typography.titleMedium)
                    Spacer(Modifier.height(8.dp))
                    DetailRow("Archivo", delivery?.file_name ?: "entrega.zip")
                    DetailRow("Tamaño", Formatters.fileSize(delivery?.file_size))
                    DetailRow("Subido", Formatters.dateTime(delivery?.uploaded_at))
                    if (project.demo_mode) {
                        Spacer(Modifier.height(8.dp))
                        InlineBanner(
                            text = if (project.demo_locked) {
                                "ZIP inutilizado: pantalla «demo terminada»."
                            } else {
                                "ZIP de demostración: web usable."
                            },
                            success = false
                        )
                    }
                    if (state.deliveryError != null) {
                        InlineBanner(state.deliveryError, success = false)
                    }
                    // The card can show delivery details without a button. Downloading is offered
                    // only when can_download_delivery is true, and the button shows a spinner
                    // while isDownloadingDelivery is set.
                    if (project.can_download_delivery) {
                        Spacer(Modifier.height(12.dp))
                        GradientButton(
                            text = "Descargar ZIP",
                            onClick = onDownloadDelivery,
                            loading = state.isDownloadingDelivery
                        )
                    }
                }
            }
        }

        if (!project.media.isNullOrEmpty()) {
            Spacer(Modifier.height(16.dp))
            Text("Demostraciones", color = LvTextWhite, style = MaterialTheme.typography.titleMedium)
            if (state.mediaDownloadError != null) {
                InlineBanner(
                    state.mediaDownloadError,
                    success = false,
                    modifier = Modifier.padding(top = 8.dp)
                )
            }
            Spacer(Modifier.height(8.dp))
            // Expansion is tracked per media id in a set, so several cards can be open at once.
            // downloading compares against one id, so only the card being saved shows as busy. A
            // media item with id 7 and no original name is saved as "media-7".
            project.media.forEach { media ->
                DemoMediaCard(
                    projectId = project.id,
                    media = media,
                    expanded = state.expandedMediaIds.contains(media.id),
                    demoMode = project.demo_mode,
                    canDownload = project.can_download_media,
                    downloading = state.downloadingMediaId == media.id,
                    loader = loader,
                    mediaUrl = mediaUrl(media.id, false),
                    onToggle = { onToggleMedia(media.id) },
                    onDownload = {
                        onDownloadMedia(media.id, media.original_name ?: "media-${media.id}")
                    }
                )
                Spacer(Modifier.height(8.dp))
            }
        }

        // The whole card is clickable and hands the project id to the caller's navigation, which
        // opens the maintenance screen.
        if (project.maintenance_available) {
            Spacer(Modifier.height(16.dp))
            LvwsCard(onClick = { onOpenMaintenance(project.id) }) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(16.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column {
                        Text("Mantenimiento web", color = LvTextWhite, style = MaterialTheme.typography.titleMedium)
                        Text("Gestiona tu tarjeta y suscripción", color = LvTextMuted, style = MaterialTheme.typography.bodyMedium)
                    }
                    StatusBadge(
                        text = Formatters.maintenanceStatusLabel(project.maintenance_status),
                        tone = maintenanceStatusTone(project.maintenance_status)
                    )
                }
            }
        }

        if (project.can_pay_final) {
            Spacer(Modifier.height(20.dp))
            LvwsCard {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text("Pago final del proyecto", color = LvCyan, style = MaterialTheme.typography.titleMedium)
                    Spacer(Modifier.height(4.dp))
                    // The remaining amount is the budget minus the deposit, with null on either
                    // side counted as 0.0. For example, a budget of 1200.0 and a deposit of 300.0
                    // gives 900.0.
                    val remaining = (project.budget_total ?: 0.0) - (project.deposit_amount ?: 0.0)
                    Text(
                        "Importe pendiente: ${Formatters.eur(remaining)}",
                        color = LvTextWhite,
                        style = MaterialTheme.typography.bodyLarge,
                        modifier = Modifier.padding(top = 8.dp, bottom = 12.dp)
                    )
                    LvwsTextField(
                        value = state.promoCode,
                        onValueChange = onPromoCodeChange,
                        label = "Código promocional (opcional)"
                    )
                    Spacer(Modifier.height(8.dp))
                    // Disabled while a check is running, so tapping again cannot start a second
                    // promo request.
                    SecondaryButton(
                        text = "Aplicar código",
                        onClick = onCheckPromo,
                        enabled = !state.isCheckingPromo
                    )
                    if (state.promoError != null) {
                        InlineBanner(state.promoError, success = false)
                    }
                    // When a promo check succeeds, the banner shows the final_amount returned by
                    // that check rather than the locally computed remaining amount.
                    if (state.promoResult != null) {
                        InlineBanner(
                            "Descuento aplicado. Nuevo importe: ${Formatters.eur(state.promoResult.final_amount)}",
                            success = true
                        )
                    }
                    if (state.paymentError != null) {
                        InlineBanner(state.paymentError, success = false)
                    }
                    if (state.paymentSuccessMessage != null) {
                        InlineBanner(state.paymentSuccessMessage, success = true)
                    }
                    Spacer(Modifier.height(12.dp))
                    // The spinner covers both phases: preparing the payment before the sheet
                    // opens, and confirming it after the sheet reports Completed.
                    GradientButton(
                        text = "Pagar ahora",
                        onClick = onPay,
                        loading = state.isProcessingPayment || state.isConfirmingPayment
                    )
                }
            }
        }

        if (!project.tracking.isNullOrEmpty()) {
            Spacer(Modifier.height(20.dp))
            Text("Seguimiento", color = LvTextWhite, style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.height(8.dp))
            LvwsCard {
                Column(modifier = Modifier.padding(16.dp)) {
                    // A divider goes between entries but not after the last one. For example,
                    // three entries get two dividers.
                    project.tracking.forEachIndexed { index, tracking ->
                        TrackingRow(tracking)
                        if (index != project.tracking.lastIndex) {
                            HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
                        }
                    }
                }
            }
        }
        Spacer(Modifier.height(32.dp))
    }
}

@Composable
private fun DemoMediaCard(
    projectId: Int,
    media: ProjectMedia,
    expanded: Boolean,
    demoMode: Boolean,
    canDownload: Boolean,
    downloading: Boolean,
    loader: ImageLoader,
    mediaUrl: String,
    onToggle: () -> Unit,
    onDownload: () -> Unit
) {
    // The title falls back from title to original_name to a numbered label. For example, an item
    // with id 4 and neither field set is titled "Demostración #4".
    val title = media.title ?: media.original_name ?: "Demostración #${media.id}"
    // Only the exact string "video" counts as video. Any other media_type, including null, is
    // shown as an image.
    val isVideo = media.media_type == "video"
    LvwsCard {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = onToggle),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(title, color = LvTextWhite, style = MaterialTheme.typography.titleMedium)
                    Text(
                        "${Formatters.mediaTypeLabel(media.media_type)} · ${Formatters.fileSize(media.file_size)}",
                        color = LvTextMuted,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                Icon(
                    imageVector = if (expanded) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
                    contentDescription = if (expanded) "Contraer" else "Expandir",
                    tint = LvCyan
                )
            }
            // AnimatedVisibility removes its content from composition once it is hidden. A
            // collapsed card therefore holds no player and starts no download, and expanding it
            // again starts with fresh state.
            AnimatedVisibility(visible = expanded) {
                Column(modifier = Modifier.padding(top = 12.dp)) {
                    when {
                        // Videos bypass the URL passed in and are fetched through the repository
                        // as bytes. Images are loaded from mediaUrl with the shared image loader.
                        isVideo -> AuthenticatedVideoPlayer(
                            projectId = projectId,
                            mediaId = media.id
                        )
                        else -> AsyncImage(
                            model = mediaUrl,
                            imageLoader = loader,
                            contentDescription = title,
                            modifier = Modifier.fillMaxWidth().height(180.dp)
                        )
                    }
                    // Download permission takes priority. Otherwise demo mode explains that
                    // downloads are blocked, and any other case says downloading is not available
                    // yet.
                    if (canDownload) {
                        Spacer(Modifier.height(12.dp))
                        SecondaryButton(
                            text = "Guardar en la galería",
                            onClick = onDownload,
                            enabled = !downloading
                        )
                    } else if (demoMode) {
                        InlineBanner(
                            "Capturas de demostración: no se permite descargar fuera de la app.",
                            success = false
                        )
                    } else {
                        InlineBanner(
                            "Todavía no se puede descargar esta demostración desde tu móvil.",
                            success = false
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun AuthenticatedVideoPlayer(projectId: Int, mediaId: Int) {
    val context = LocalContext.current
    // Each state value is remembered with the project and media ids as keys, so switching to other
    // media resets the URI, loading flag and error together.
    var videoUri by remember(projectId, mediaId) { mutableStateOf<Uri?>(null) }
    var loading by remember(projectId, mediaId) { mutableStateOf(true) }
    var error by remember(projectId, mediaId) { mutableStateOf<String?>(null) }

    // The effect resets all three states first, so a restart never shows a previous video or error
    // while the new download runs.
    LaunchedEffect(projectId, mediaId) {
        loading = true
        error = null
        videoUri = null
        val repo = AppContainer.repository(context)
        when (val result = repo.downloadProjectMedia(projectId, mediaId, false)) {
            is ApiResult.Success -> {
                // The cache file name is fixed per project and media pair. For example, project 3
                // and media 9 give "preview_3_9.mp4", so downloading the same demo again reuses
                // that name.
                val file = FileUtil.saveMediaToCache(
                    context,
                    "preview_${projectId}_$mediaId.mp4",
                    result.data
                )
                // The authority must match a FileProvider declared for this package. Otherwise
                // getUriForFile throws instead of returning a content URI.
                videoUri = FileProvider.getUriForFile(
                    context,
                    "${context.packageName}.fileprovider",
                    file
                )
            }
            is ApiResult.Error -> error = result.message
        }
        // This runs after either branch, so the spinner always gives way to the video or to the
        // error banner.
        loading = false
    }

    when {
        loading -> LoadingView(modifier = Modifier.height(180.dp))
        error != null -> InlineBanner(error ?: "", success = false)
        videoUri != null -> {
            // The factory runs only when the view is first created, so it captures the videoUri of
            // that moment. A new URI for other media can only arrive after the loading branch has
            // replaced this view, which creates a fresh one.
            AndroidView(
                factory = { ctx ->
                    VideoView(ctx).apply {
                        // The 180dp height is converted to pixels by hand for the platform view.
                        // For example, a density of 3.0 gives 540 px.
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            (180 * ctx.resources.displayMetrics.density).toInt()
                        )
                        setVideoURI(videoUri)
                        // Playback starts automatically once the file is prepared and stops at the
                        // end, with no looping.
                        setOnPreparedListener { mediaPlayer ->
                            mediaPlayer.isLooping = false
                            start()
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth().height(180.dp)
            )
        }
    }
}

@Composable
private fun TrackingRow(tracking: ProjectTracking) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
    ) {
        // An entry without a title is shown as "Actualización". The description line is added only
        // when it has visible text.
        Text(
            text = tracking.title ?: "Actualización",
            color = LvTextWhite,
            style = MaterialTheme.typography.titleMedium
        )
        if (!tracking.description.isNullOrBlank()) {
            Text(
                text = tracking.description,
                color = LvTextMuted,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.padding(top = 2.dp)
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 4.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // The author and timestamp sit at opposite ends of the row, and a missing user name
            // leaves the left side empty.
            Text(tracking.user_name ?: "", color = LvCyan, style = MaterialTheme.typography.labelSmall)
            Text(Formatters.dateTime(tracking.created_at), color = LvTextMuted, style = MaterialTheme.typography.labelSmall)
        }
    }
}

@Composable
private fun DetailRow(label: String, value: String) {
    // Each detail row puts the label on the left and the value on the right, with both top-aligned
    // so a value that wraps stays level with its label.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text(label, color = LvTextMuted, style = MaterialTheme.typography.bodyMedium)
        Text(value, color = LvTextWhite, style = MaterialTheme.typography.bodyMedium)
    }
}
