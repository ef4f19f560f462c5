package dev.raltazo.app.ui.screens.projects

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to downloadDelivery(); invoke throws if the receiver has another type.
 */
internal class DownloadDeliveryReference(
    receiver: Any?,
) : FunctionReferenceImpl(0, receiver, ProjectDetailViewModel::class.java, "downloadDelivery", "downloadDelivery()V", 0), Function0<Unit> {
    override fun invoke() {
        (this.receiver as ProjectDetailViewModel).downloadDelivery()
    }

}
