package dev.raltazo.app.ui.screens.projects

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to checkPromoCode(); receiver must be a ProjectDetailViewModel instance.
 */
internal class CheckPromoCodeReference(
    receiver: Any?,
) : FunctionReferenceImpl(0, receiver, ProjectDetailViewModel::class.java, "checkPromoCode", "checkPromoCode()V", 0), Function0<Unit> {
    override fun invoke() {
        (this.receiver as ProjectDetailViewModel).checkPromoCode()
    }

}
