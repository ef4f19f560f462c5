/*
 * Checks once, when first composed, whether the server's update record demands a newer build, and
 * holds back startup until that is settled. The composable fetches the record into remembered
 * state and shows a dialog while a record is held and not dismissed; otherwise it calls onReady
 * straight away. Every exit goes through finish, which marks the dialog dismissed and calls
 * onReady at most once. The confirm button passes the shared state to startDownload, which
 * downloads and installs the APK in the composition's scope and reports progress and errors back
 * through that same state.
 */
package dev.raltazo.app.ui.components

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import dev.raltazo.app.data.AppContainer
import dev.raltazo.app.data.api.models.AppUpdateInfo
import dev.raltazo.app.data.repository.ApiResult
import dev.raltazo.app.ui.theme.LvCyan
import dev.raltazo.app.ui.theme.LvError
import dev.raltazo.app.ui.theme.LvTextMuted
import dev.raltazo.app.util.ApkInstaller
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Comprueba la versión mínima exigida por la API al arrancar.
 * Si el servidor pide una versión mayor, ofrece descargar e instalar la nueva APK.
 */
@Composable
fun AppUpdateChecker(onReady: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val info = remember { mutableStateOf<AppUpdateInfo?>(null) }
    val downloading = remember { mutableStateOf(false) }
    val progress = remember { mutableFloatStateOf(0f) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    // Set only by finish; once true, the dialog stays hidden and onReady is not called again.
    val dismissed = remember { mutableStateOf(false) }

    // Keyed on Unit, so the check runs once per entry into composition and not on every
    // recomposition.
    LaunchedEffect(Unit) {
        val repo = AppContainer.repository(context)
        when (val result = repo.getAppUpdate()) {
            is ApiResult.Success -> {
                val update = result.data
                // An update counts as required only when min_version_code exceeds 9: for example,
                // 10 shows the dialog, while 9 or less goes straight to finish.
                val required = update.min_version_code > 9
                // A required update with a null or blank apk_url is treated like no update, since
                // there would be nothing to download.
                if (required && !update.apk_url.isNullOrBlank()) {
                    info.value = update
                } else {
                    finish(onReady, dismissed)
                }
            }
            is ApiResult.Error -> finish(onReady, dismissed)
        }
    }

    val update = info.value
    // The dialog renders only while an update is stored and finish has not run.
    if (update != null && !dismissed.value) {
        AlertDialog(
            onDismissRequest = {
                if (!update.force_update && !downloading.value) finish(onReady, dismissed)
            },
            title = { Text("Actualización requerida") },
            text = {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // A null or blank server message falls back to the generic text.
                    val detail = update.message?.takeIf { it.isNotBlank() }
                        ?: "Hay una nueva versión de la app disponible."
                    Text(detail, color = LvTextMuted)
                    if (downloading.value) {
                        // Values from 0 to 1 draw a determinate bar with a percentage, so 0.42
                        // shows 42%. Anything outside that range shows an indeterminate bar.
                        if (progress.floatValue in 0f..1f) {
                            LinearProgressIndicator(
                                progress = { progress.floatValue },
                                modifier = Modifier.fillMaxWidth(),
                                color = LvCyan,
                            )
                            Text(
                                "${(progress.floatValue * 100).toInt()}%",
                                modifier = Modifier.padding(top = 4.dp),
                                color = LvTextMuted,
                            )
                        } else {
                            LinearProgressIndicator(
                                modifier = Modifier.fillMaxWidth(),
                                color = LvCyan,
                            )
                        }
                    }
                    // Shows the last error from startDownload until the next download attempt
                    // clears it.
                    errorMsg.value?.let { Text(it, color = LvError) }
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        startDownload(context, scope, errorMsg, downloading, progress, onReady, dismissed, update)
                    },
                    enabled = !downloading.value,
                ) {
                    Text(if (downloading.value) "Descargando…" else "Actualizar")
                }
            },
            dismissButton = if (!update.force_update && !downloading.value) {
                {
                    // Offered only for optional updates while no download runs, which matches the
                    // onDismissRequest rule so a forced update cannot be skipped.
                    TextButton(onClick = { finish(onReady, dismissed) }) {
                        Text("Más tarde")
                    }
                }
            } else {
                null
            },
        )
    }
}

/**
 * The dismissed guard means repeated calls from the effect, the dismiss paths and a finished
 * download trigger onReady only once.
 */
private fun finish(onReady: () -> Unit, dismissed: MutableState<Boolean>) {
    if (!dismissed.value) {
        dismissed.value = true
        onReady()
    }
}

private fun startDownload(
    context: Context,
    scope: CoroutineScope,
    errorMsg: MutableState<String?>,
    downloading: MutableState<Boolean>,
    progress: MutableFloatState,
    onReady: () -> Unit,
    dismissed: MutableState<Boolean>,
    update: AppUpdateInfo,
) {
    // Trims the URL; a null becomes empty and stops here with a message instead of starting a
    // download.
    val apkUrl = update.apk_url?.trim().orEmpty()
    if (apkUrl.isEmpty()) {
        errorMsg.value = "URL de APK no configurada"
        return
    }
    // Without install permission, this opens the settings screen and returns, so the user must tap
    // Actualizar again after granting it.
    if (!ApkInstaller.canInstallPackages(context)) {
        errorMsg.value = "Activa la instalación desde esta fuente y vuelve a pulsar Actualizar."
        ApkInstaller.openUnknownSourcesSettings(context)
        return
    }
    scope.launch {
        // Resets state at the start of each attempt so that an earlier error or progress value
        // does not linger.
        downloading.value = true
        errorMsg.value = null
        progress.floatValue = 0f
        try {
            // Negative progress reports are ignored, which leaves the bar at its last value.
            val file = ApkInstaller.downloadApk(context, apkUrl) { p ->
                if (p >= 0f) progress.floatValue = p
            }
            ApkInstaller.installApk(context, file)
            downloading.value = false
            // Once installApk returns, an optional update releases startup, while a forced update
            // keeps the dialog up.
            if (!update.force_update) finish(onReady, dismissed)
        } catch (e: Exception) {
            // Any exception from download or install re-enables the button and shows its message,
            // or a default text when the message is null.
            downloading.value = false
            errorMsg.value = e.message ?: "Error al descargar la actualización"
        }
    }
}
