package dev.raltazo.app.ui.screens.projects

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Forwards the id and flag unchanged; the receiver must be a ProjectDetailViewModel.
 */
internal class MediaUrlReference(
    receiver: Any?,
) : FunctionReferenceImpl(2, receiver, ProjectDetailViewModel::class.java, "mediaUrl", "mediaUrl(IZ)Ljava/lang/String;", 0), Function2<Int, Boolean, String> {
    override fun invoke(p0: Int, p1: Boolean): String {
        return (this.receiver as ProjectDetailViewModel).mediaUrl(p0, p1)
    }

}
