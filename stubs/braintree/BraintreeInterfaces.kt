// Stand-in for the Braintree card-payment client's listener interfaces (billing, not rebuilt).
package com.braintreepayments.api.interfaces

import com.braintreepayments.api.models.PaymentMethodNonce
import com.braintreepayments.api.models.ThreeDSecureLookup
import com.braintreepayments.api.models.ThreeDSecureRequest

/**
 * Declares listener callbacks only, with no bodies, defaults or callers here.
 */
interface BraintreeListener

interface BraintreeErrorListener : BraintreeListener {
    fun onError(exception: Exception)
}

interface PaymentMethodNonceCreatedListener : BraintreeListener {
    fun onPaymentMethodNonceCreated(paymentMethodNonce: PaymentMethodNonce?)
}

fun interface BraintreeResponseListener<T> {
    fun onResponse(response: T)
}

interface ThreeDSecureLookupListener {
    fun onLookupComplete(request: ThreeDSecureRequest?, lookup: ThreeDSecureLookup?)
}
