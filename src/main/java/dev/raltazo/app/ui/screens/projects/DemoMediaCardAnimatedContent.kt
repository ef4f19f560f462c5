/*
 * Renders the expanded body of a demo media card, showing either an authenticated video player or
 * a fitted image, then optionally a download button whose click is handed to the caller.
 */
package dev.raltazo.app.ui.screens.projects

import android.content.Context
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.ImageLoader
import coil.compose.AsyncImage
import coil.request.ImageRequest
import dev.raltazo.app.data.api.models.ProjectMedia
import dev.raltazo.app.ui.components.SecondaryButton

/** Expanded media content: a video player or the image, plus a download button when allowed. */
@Composable
internal fun AnimatedVisibilityScope.DemoMediaCardAnimatedContent(
    isVideo: Boolean,
    projectId: Int,
    media: ProjectMedia,
    context: Context,
    mediaUrl: String,
    title: String,
    imageLoader: ImageLoader,
    canDownload: Boolean,
    demoMode: Boolean,
    downloading: Boolean,
    onDownload: () -> Unit,
) {
    Column(Modifier.padding(top = 12.dp)) {
        if (isVideo) {
            // The video branch passes only the project and media ids; mediaUrl, context and
            // imageLoader are used by the image branch alone.
            AuthenticatedVideoPlayer(projectId, media.id)
        } else {
            // The image is scaled to fit a full-width, 220 dp tall box, so its aspect ratio is
            // kept and empty bands may remain.
            AsyncImage(model = ImageRequest.Builder(context).data(mediaUrl).crossfade(true).build(), contentDescription = title, imageLoader = imageLoader, contentScale = ContentScale.Fit, modifier = Modifier.fillMaxWidth().height(220.dp))
        }
        // The button shows only when downloading is allowed and demo mode is off; canDownload true
        // with demoMode true shows nothing.
        if (canDownload && !demoMode) {
            Spacer(Modifier.height(12.dp))
            // The button stays visible but disabled while downloading is true, so taps are ignored
            // until the caller clears it.
            SecondaryButton(text = "Descargar", onClick = onDownload, enabled = !downloading)
        }
    }
}
