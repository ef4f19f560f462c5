package dev.raltazo.app.ui.screens.projects

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to clearPaymentSuccess(); receiver must be a ProjectDetailViewModel instance.
 */
internal class ClearPaymentSuccessReference(
    receiver: Any?,
) : FunctionReferenceImpl(0, receiver, ProjectDetailViewModel::class.java, "clearPaymentSuccess", "clearPaymentSuccess()V", 0), Function0<Unit> {
    override fun invoke() {
        (this.receiver as ProjectDetailViewModel).clearPaymentSuccess()
    }

}
