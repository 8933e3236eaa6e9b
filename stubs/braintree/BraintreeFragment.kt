// Stand-in for the Braintree card-payment client (billing, not rebuilt): holds the listeners the app attaches.
package com.braintreepayments.api

import androidx.fragment.app.Fragment
import com.braintreepayments.api.interfaces.BraintreeListener

open class BraintreeFragment : Fragment() {
    private val attached = ArrayList<BraintreeListener>()

    val listeners: List<BraintreeListener>
        get() = ArrayList(attached)

    fun <T : BraintreeListener> addListener(listener: T) {
        attached.add(listener)
    }

    fun <T : BraintreeListener> removeListener(listener: T) {
        attached.remove(listener)
    }
}
