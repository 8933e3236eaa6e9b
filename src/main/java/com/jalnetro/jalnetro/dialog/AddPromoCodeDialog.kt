/*
 * Collects a promo code and checks it for the restaurant id passed in the arguments. The request
 * goes through OrderApi.checkConnectionAndRun with a PromoCodeRunnable, and a progress layout is
 * shown while it runs. A response whose result is true goes to the OrderListener and closes the
 * dialog. A false result or any error keeps the dialog open with an invalid-code message on the
 * input layout, which is cleared on the next edit.
 */
package com.jalnetro.jalnetro.dialog

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.android.material.textfield.TextInputLayout
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.api.ApiManager
import com.jalnetro.jalnetro.callback.ResponseListener
import com.jalnetro.jalnetro.api.service.OrderApi
import com.jalnetro.jalnetro.model.PromoResponse
import com.jalnetro.jalnetro.dialog.listener.OrderListener
import com.jalnetro.jalnetro.util.SimpleTextWatcher

class AddPromoCodeDialog : DialogFragment() {
    private lateinit var promoCodeTextInputLayout: TextInputLayout
    /**
     * Null until onViewCreated reads the arguments; submitPromoCode sends nothing while it is
     * null.
     */
    private var restaurantId: Int? = null
    private lateinit var listener: OrderListener
    private lateinit var progressBarLayout: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A target fragment implementing OrderListener takes priority over the host
        // activity.
        if (targetFragment != null && targetFragment is OrderListener) {
            listener = targetFragment as OrderListener
        } else if (activity is OrderListener) {
            listener = activity as OrderListener
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.promo_code_dialog_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (arguments != null) {
            // getInt gives 0 when the key is absent, so the id is non-null whenever arguments
            // exist.
            restaurantId = arguments!!.getInt("restaurant_idl")
        }

        progressBarLayout = view.findViewById(R.id.progressBarLayout)
        promoCodeTextInputLayout = view.findViewById(R.id.promoCodeTextInputLayout)
        promoCodeTextInputLayout.editText!!.addTextChangedListener(object: SimpleTextWatcher() {

            override fun afterTextChanged(editable: Editable?) {
                // The watcher can fire after the fragment is detached, so the error is only
                // touched while it is added.
                if (isAdded) {
                    promoCodeTextInputLayout.error = null
                }
            }
        })

        val yesTextView = view.findViewById<TextView>(R.id.yesButton)
        yesTextView.setOnClickListener {
            val promoCode = promoCodeTextInputLayout.editText!!.text.toString()

            // Empty input sends no request and shows no error.
            if (!TextUtils.isEmpty(promoCode)) {
                submitPromoCode(promoCode)
            }
        }

        val cancelTextView = view.findViewById<TextView>(R.id.noButton)
        cancelTextView.setOnClickListener {
            dismiss()
        }
    }

    private fun submitPromoCode(promoCode: String) {
        progressBarLayout.visibility = View.VISIBLE

        // Copied to local vals so the null checks smart-cast them; context is null once the
        // fragment is detached.
        val ctx = context
        val id = restaurantId
        if (ctx != null && id != null) {
            val apiManager = ApiManager.getInstance()
            val responseListener = object : ResponseListener<PromoResponse> {
                override fun onResponse(response: PromoResponse) {
                    // Both callbacks hide the progress layout before handling the outcome.
                    progressBarLayout.visibility = View.GONE

                    // The listener receives the whole PromoResponse only when result is true;
                    // otherwise the user can correct the code and retry.
                    if (response.result) {
                        listener.onPromoResponse(response)
                        dismiss()
                    } else {
                        showInvalidCodeError()
                    }
                }

                override fun onError(errorCode: Int) {
                    progressBarLayout.visibility = View.GONE
                    // Every error code is shown as the same invalid-code message.
                    showInvalidCodeError()
                }
            }
            apiManager.apply {
                // The same listener goes both to the connectivity check and to the
                // PromoCodeRunnable carrying the code and restaurant id.
                OrderApi.checkConnectionAndRun(ctx, responseListener, OrderApi.PromoCodeRunnable(ctx, promoCode, id, responseListener))
            }
        }
    }

    private fun showInvalidCodeError() {
        // The response can arrive after the dialog is removed; in that case the error message is
        // skipped.
        if (isAdded) {
            context?.let {
                promoCodeTextInputLayout.error = it.resources.getString(R.string.invalid_promo_code)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
    }
}
