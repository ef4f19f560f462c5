package dev.raltazo.app.ui.screens.projects

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to startFinalPayment(); invoke throws if the receiver has another type.
 */
internal class StartFinalPaymentReference(
    receiver: Any?,
) : FunctionReferenceImpl(0, receiver, ProjectDetailViewModel::class.java, "startFinalPayment", "startFinalPayment()V", 0), Function0<Unit> {
    override fun invoke() {
        (this.receiver as ProjectDetailViewModel).startFinalPayment()
    }

}
