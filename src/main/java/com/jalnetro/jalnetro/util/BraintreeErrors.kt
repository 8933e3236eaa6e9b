package com.jalnetro.jalnetro.util

import android.content.Context
import android.util.Log
import android.widget.Toast
import com.braintreepayments.api.BraintreeFragment
import com.braintreepayments.api.interfaces.BraintreeErrorListener
import com.braintreepayments.api.interfaces.BraintreeListener

/**
 * Shows toast message on global Braintree Errors to help to understand if there are errors.
 */
class BraintreeErrors {

    companion object {

        fun attachErrorListener(context: Context, braintreeFragment: BraintreeFragment,
                                methodName: String, listener: BraintreeListener) {

            // Removing every listener first keeps repeated calls from stacking. Afterwards only
            // the new error listener and the given listener are attached.
            clearListeners(braintreeFragment)

            registerErrorListener(context, braintreeFragment, methodName)

            braintreeFragment.addListener(listener)
        }

        /**
         * Register a generic error listener.
         *
         * @param context The Context used to generate pop up error messages
         */
        private fun registerErrorListener(context: Context, braintreeFragment: BraintreeFragment,
                                          methodName: String) {

            // The listener holds on to context until the next attachErrorListener call removes it.
            braintreeFragment.addListener(object: BraintreeErrorListener {
                override fun onError(exception: Exception) {
                    // methodName names the attaching call site in both the toast and the log.
                    Toast.makeText(context, "BraintreeErrorListener/ $methodName / ${exception.localizedMessage} / ${exception.message}", Toast.LENGTH_SHORT).show()
                    Log.d("BraintreeErrorListener", "/ $methodName / ${exception.localizedMessage} / ${exception.message}")
                }
            })
        }

        /**
         * Remove all listeners from Braintree init fragment.
         */
        private fun clearListeners(braintreeFragment: BraintreeFragment) {
            val listeners = braintreeFragment.listeners
            for (l in listeners) {
                braintreeFragment.removeListener(l)
            }
        }
    }
}
