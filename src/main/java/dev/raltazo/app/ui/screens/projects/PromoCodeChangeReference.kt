package dev.raltazo.app.ui.screens.projects

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Passes each edited text straight to onPromoCodeChange; receiver must be a
 * ProjectDetailViewModel.
 */
internal class PromoCodeChangeReference(
    receiver: Any?,
) : FunctionReferenceImpl(1, receiver, ProjectDetailViewModel::class.java, "onPromoCodeChange", "onPromoCodeChange(Ljava/lang/String;)V", 0), Function1<String, Unit> {
    override fun invoke(p0: String) {
        (this.receiver as ProjectDetailViewModel).onPromoCodeChange(p0)
    }

}
