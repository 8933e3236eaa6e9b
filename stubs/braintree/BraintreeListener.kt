// Stand-in for the Braintree card-payment client's listener interfaces (billing, not rebuilt).
package com.braintreepayments.api.interfaces

interface BraintreeListener

interface BraintreeErrorListener : BraintreeListener {
    fun onError(exception: Exception)
}
