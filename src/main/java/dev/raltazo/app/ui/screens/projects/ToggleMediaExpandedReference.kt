package dev.raltazo.app.ui.screens.projects

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Forwards the media id unchanged to toggleMediaExpanded; receiver must be a
 * ProjectDetailViewModel.
 */
internal class ToggleMediaExpandedReference(
    receiver: Any?,
) : FunctionReferenceImpl(1, receiver, ProjectDetailViewModel::class.java, "toggleMediaExpanded", "toggleMediaExpanded(I)V", 0), Function1<Int, Unit> {
    override fun invoke(p0: Int) {
        (this.receiver as ProjectDetailViewModel).toggleMediaExpanded(p0)
    }

}
