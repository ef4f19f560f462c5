package dev.raltazo.app.ui.screens.projects

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to load(); a receiver of another type throws ClassCastException.
 */
internal class LoadProjectDetailReference(
    receiver: Any?,
) : FunctionReferenceImpl(0, receiver, ProjectDetailViewModel::class.java, "load", "load()V", 0), Function0<Unit> {
    override fun invoke() {
        (this.receiver as ProjectDetailViewModel).load()
    }

}
