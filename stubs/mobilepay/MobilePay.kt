// Stand-in for the MobilePay app-switch SDK (billing, not rebuilt). It answers unpaid: the MobilePay app is
// not installed, so the app offers its store page, and a payment result comes back cancelled (the user backed
// out) or failed, unless a test's own call sets appInstalled and paid.
package dk.mobilepay.sdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import dk.mobilepay.sdk.model.FailureResult
import dk.mobilepay.sdk.model.Payment
import dk.mobilepay.sdk.model.SuccessResult
import java.math.BigDecimal

class MobilePay private constructor() {
    /** Set only by a test's own call. */
    var appInstalled = false
    var paid = false
    private var pending: Payment? = null

    /**
     * Ignores the context; the SDK checks the device for the MobilePay app.
     */
    fun isMobilePayInstalled(context: Context): Boolean = appInstalled

    fun createDownloadMobilePayIntent(context: Context): Intent =
        Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=dk.danskebank.mobilepay"))

    fun createPaymentIntent(payment: Payment): Intent {
        pending = payment
        return Intent("dk.mobilepay.sdk.PAY")
    }

    /**
     * Ignores data, which the SDK reads the result from, and answers from the last payment passed
     * to createPaymentIntent.
     */
    fun handleResult(resultCode: Int, data: Intent?, callback: ResultCallback) {
        val payment = pending ?: return callback.onFailure(FailureResult(1, "No payment"))
        if (paid) {
            callback.onSuccess(SuccessResult("signature-${payment.orderId}", payment.orderId ?: "", "transaction-${payment.orderId}", payment.productPrice ?: BigDecimal.ZERO))
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel(payment.orderId)
        } else {
            callback.onFailure(FailureResult(2, "Payment not completed"))
        }
    }

    companion object {
        private val instance = MobilePay()
        @JvmStatic
        fun getInstance(): MobilePay = instance
    }
}

interface ResultCallback {
    fun onSuccess(result: SuccessResult)
    fun onFailure(result: FailureResult)
    fun onCancel(orderId: String?)
}
