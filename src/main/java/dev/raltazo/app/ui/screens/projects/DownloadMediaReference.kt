package dev.raltazo.app.ui.screens.projects

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Forwards the media id and string unchanged to downloadMedia on the ProjectDetailViewModel
 * receiver.
 */
internal class DownloadMediaReference(
    receiver: Any?,
) : FunctionReferenceImpl(2, receiver, ProjectDetailViewModel::class.java, "downloadMedia", "downloadMedia(ILjava/lang/String;)V", 0), Function2<Int, String, Unit> {
    override fun invoke(p0: Int, p1: String) {
        (this.receiver as ProjectDetailViewModel).downloadMedia(p0, p1)
    }

}
