// STAND-IN for Stripe's Android SDK (a billing service, not rebuilt here): only the members the
// app's screens call. See stubs/stripe/com/stripe/android/paymentsheet/PaymentSheet.kt.
package com.stripe.android

import android.content.Context

object PaymentConfiguration {
    /** The key given to the last init(), which the sheet presents with. */
    @Volatile
    var publishableKey: String? = null
        private set

    /**
     * Context is ignored in this stub; Stripe's init also persists the key through it.
     */
    fun init(context: Context, publishableKey: String) {
        this.publishableKey = publishableKey
    }
}
