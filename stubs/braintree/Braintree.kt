// Stand-in for the Braintree card-payment client (billing, not rebuilt). It answers unpaid: tokenising a card
// reports an error, unless a test's own call sets cardPaymentsEnabled. When enabled, a card becomes the nonce
// "nonce-<brand>-<last four>-<MM/yy>", ending in "-3ds" for cards that ask for 3-D Secure (numbers from 4000).
package com.braintreepayments.api

import androidx.fragment.app.FragmentActivity
import com.braintreepayments.api.interfaces.BraintreeErrorListener
import com.braintreepayments.api.interfaces.BraintreeListener
import com.braintreepayments.api.interfaces.BraintreeResponseListener
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener
import com.braintreepayments.api.interfaces.ThreeDSecureLookupListener
import com.braintreepayments.api.models.CardBuilder
import com.braintreepayments.api.models.PaymentMethodNonce
import com.braintreepayments.api.models.ThreeDSecureLookup
import com.braintreepayments.api.models.ThreeDSecureRequest

open class BraintreeFragment : androidx.fragment.app.Fragment() {
    private val attached = ArrayList<BraintreeListener>()

    val listeners: List<BraintreeListener>
        get() = ArrayList(attached)

    fun <T : BraintreeListener> addListener(listener: T) {
        attached.add(listener)
    }

    fun <T : BraintreeListener> removeListener(listener: T) {
        attached.remove(listener)
    }

    internal fun postNonce(nonce: PaymentMethodNonce) {
        listeners.filterIsInstance<PaymentMethodNonceCreatedListener>().forEach { it.onPaymentMethodNonceCreated(nonce) }
    }

    internal fun postError(error: Exception) {
        listeners.filterIsInstance<BraintreeErrorListener>().forEach { it.onError(error) }
    }

    companion object {
        /** Set only by a test's own call; the app never turns card payments on. */
        @JvmStatic
        var cardPaymentsEnabled = false

        @JvmStatic
        fun newInstance(activity: FragmentActivity, authorization: String): BraintreeFragment = BraintreeFragment()
    }
}

object Card {
    @JvmStatic
    fun tokenize(fragment: BraintreeFragment?, cardBuilder: CardBuilder) {
        if (!BraintreeFragment.cardPaymentsEnabled) {
            fragment?.postError(Exception("Card payments are not available"))
            return
        }
        val number = cardBuilder.cardNumber.orEmpty()
        val brand = if (number.startsWith("5")) "MasterCard" else "Visa"
        val nonce = "nonce-$brand-${number.takeLast(4)}-${cardBuilder.expirationMonth}/${cardBuilder.expirationYear?.takeLast(2)}" +
            if (number.startsWith("4000")) "-3ds" else ""
        fragment?.postNonce(PaymentMethodNonce(nonce))
    }
}

object DataCollector {
    @JvmStatic
    fun collectDeviceData(fragment: BraintreeFragment, listener: BraintreeResponseListener<String>) {
        // Answers at once with the fragment's identity hash as the session id; Braintree gathers
        // device data first.
        listener.onResponse("{\"device_session_id\":\"${System.identityHashCode(fragment)}\"}")
    }
}

object ThreeDSecure {
    @JvmStatic
    fun performVerification(fragment: BraintreeFragment?, request: ThreeDSecureRequest, listener: ThreeDSecureLookupListener) {
        if (!BraintreeFragment.cardPaymentsEnabled) {
            fragment?.postError(Exception("3-D Secure is not available"))
            return
        }
        listener.onLookupComplete(request, ThreeDSecureLookup(request.nonce))
    }

    @JvmStatic
    fun continuePerformVerification(fragment: BraintreeFragment?, request: ThreeDSecureRequest?, lookup: ThreeDSecureLookup?) {
        // Posts the lookup's nonce at once, with no challenge screen such as Braintree shows when
        // the issuer asks for one.
        lookup?.nonce?.let { fragment?.postNonce(PaymentMethodNonce(it)) }
    }
}
