// STAND-IN for Stripe's Android SDK (a billing service, not rebuilt here): only the members the
// app's screens call. No card is ever charged or saved: every sheet answers Canceled (unpaid)
// unless a test sets PaymentSheet.answer itself.
package com.stripe.android.paymentsheet

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import com.stripe.android.PaymentConfiguration

sealed class PaymentSheetResult {
    data object Completed : PaymentSheetResult()
    data object Canceled : PaymentSheetResult()
    class Failed(val error: Throwable) : PaymentSheetResult()
}

fun interface PaymentSheetResultCallback {
    fun onPaymentSheetResult(paymentSheetResult: PaymentSheetResult)
}

class PaymentSheet(private val callback: PaymentSheetResultCallback) {

    class Configuration(val merchantDisplayName: String)

    fun presentWithPaymentIntent(paymentIntentClientSecret: String, configuration: Configuration? = null) =
        present(paymentIntentClientSecret)

    fun presentWithSetupIntent(setupIntentClientSecret: String, configuration: Configuration? = null) =
        present(setupIntentClientSecret)

    /**
     * This stub shows no sheet and ignores configuration: the callback runs at once with answer's
     * result, whereas Stripe shows its own UI and reports the result later.
     */
    private fun present(clientSecret: String) {
        check(PaymentConfiguration.publishableKey != null) { "PaymentConfiguration.init() was not called" }
        lastClientSecret = clientSecret
        callback.onPaymentSheetResult(answer(clientSecret))
    }

    companion object {
        /** The answer of every sheet, given its client secret: Canceled (unpaid) unless a test sets another. */
        @Volatile
        var answer: (clientSecret: String) -> PaymentSheetResult = { PaymentSheetResult.Canceled }

        /** The client secret of the last sheet presented. */
        @Volatile
        var lastClientSecret: String? = null
            private set
    }
}

@Composable
fun rememberPaymentSheet(callback: PaymentSheetResultCallback): PaymentSheet {
    val current = rememberUpdatedState(callback)
    return remember { PaymentSheet { current.value.onPaymentSheetResult(it) } }
}
