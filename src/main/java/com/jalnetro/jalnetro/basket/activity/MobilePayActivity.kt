/*
 * Drives a MobilePay checkout for the current basket. It checks that the MobilePay app is
 * installed, prices the payment, picks or creates an order id and launches the app for a result. A
 * newly generated id is saved with the basket and submitted to the server once before launch. A
 * still-valid id for an unchanged basket is reused without that submission. When the app returns,
 * the SDK result is dispatched: success submits the sale through OrderViewModel and opens the
 * order confirmation, while failure and cancel hide progress and log.
 */
package com.jalnetro.jalnetro.basket.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.analytics.FirebaseTracker
import com.jalnetro.jalnetro.basket.OrderViewModel
import com.jalnetro.jalnetro.basket.model.MobilePayOrderIdGenerator
import com.jalnetro.jalnetro.basket.payment.PaymentHelper
import com.jalnetro.jalnetro.callback.ResponseListener
import com.jalnetro.jalnetro.model2.PaymentResponse
import com.jalnetro.jalnetro.util.AppSession
import dk.mobilepay.sdk.MobilePay
import dk.mobilepay.sdk.ResultCallback
import dk.mobilepay.sdk.model.FailureResult
import dk.mobilepay.sdk.model.Payment
import dk.mobilepay.sdk.model.SuccessResult
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Left abstract. Callers start the flow through startPayment, and the outcome arrives later in
 * onActivityResult.
 */
abstract class MobilePayActivity : PaymentCardActivity() {

    /**
     * Server order id from the submission made before launch. When set, it wins over the id in the
     * sale's reply for the confirmation screen. It is only assigned in the pre-launch response
     * handler and lives as long as this activity instance.
     */
    private var mobilePayId: Int? = null

    fun startPayment() {
        // Before we can launch MobilePay to purchase, we need to ensure that MobilePay is
        // installed.
        if (MobilePay.getInstance().isMobilePayInstalled(applicationContext)) {
            // Create payment info with order information and launch MobilePay
            val paymentInfo = Payment()
            // Amount of order should be BigDecimal with two decimals
            paymentInfo.productPrice = (BigDecimal(basket.totalPrice).setScale(2, RoundingMode.HALF_UP))

            // Reuse needs both an unchanged basket hash and an id younger than validityMillis. An
            // id made at time t is reused at t plus 9 minutes but replaced at t plus 11. Any
            // change to items, prices, comment, time or fee changes the hash and forces a new id.
            // The price above is rounded half up to two places, so 120.5 becomes 120.50 and 99.999
            // becomes 100.00.
            val mobilePayOrderIdGenerator = basket.mobilePayOrderIdGenerator
            if (mobilePayOrderIdGenerator == null) {
                // The generator must exist before startNewPayment, which asserts it is non-null.
                // It starts empty here and is filled by generate there.
                basket.mobilePayOrderIdGenerator = MobilePayOrderIdGenerator()
                startNewPayment(paymentInfo)
            } else if (basket.hashCode() == mobilePayOrderIdGenerator.basketHash &&
                    System.currentTimeMillis() - mobilePayOrderIdGenerator.orderTimeStamp <
                    mobilePayOrderIdGenerator.validityMillis) {
                // Use previously generated order id since it has not expired
                paymentInfo.orderId = mobilePayOrderIdGenerator.orderId
                launchPaymentActivity(paymentInfo)
            } else {
                // The payment info is not valid. Generate new order id.
                startNewPayment(paymentInfo)
            }
        } else {
            // Without the app, the user is sent to the SDK's download intent, and no order id is
            // created or submitted.
            startActivity(MobilePay.getInstance().createDownloadMobilePayIntent(applicationContext))
        }
    }

    /**
     * Precondition: basket.mobilePayOrderIdGenerator is non-null. The steps run in order: generate
     * a fresh id, timestamp and hash, persist the basket through AppSession so the id is stored
     * with it, then submit the id and launch MobilePay.
     */
    private fun startNewPayment(paymentInfo: Payment) {
        val mobilePayOrderIdGenerator = basket.mobilePayOrderIdGenerator!!
        mobilePayOrderIdGenerator.generate(basket)
        AppSession.SessionPrefs.saveBasket(this, basket)

        paymentInfo.orderId = mobilePayOrderIdGenerator.orderId
        if (mobilePayOrderIdGenerator.orderId != null) {
            // The response to this submission sets mobilePayId, which the success callback shows,
            // else the sale's own order id. A reused id is not submitted again.
            submitMobilePayNonce(mobilePayOrderIdGenerator.orderId!!)
        }
        launchPaymentActivity(paymentInfo)
    }

    /**
     * The result comes back through onActivityResult under REQUEST_CODE_MOBILE_PAY.
     */
    private fun launchPaymentActivity(paymentInfo: Payment) {
        // Launch MobilePay app using the SDK
        startActivityForResult(MobilePay.getInstance().createPaymentIntent(paymentInfo), REQUEST_CODE_MOBILE_PAY)
    }

    /**
     * Sends the order to the server before the user pays. The generated id is wrapped in a
     * SuccessResult with a zero amount, the same argument type the real sale submission passes.
     */
    private fun submitMobilePayNonce(orderId: String) {
        // Create and submit nonce request to the server
        val mobilePayNonce = SuccessResult("", orderId, "", BigDecimal(0))

        clearErrors()
        OrderViewModel.submitMobilePayOrder(this, basket, PaymentHelper.findPaymentMethod(paymentTypes!!, "mobile-pay"),
                getSelectedTime(), mobilePayNonce, object : ResponseListener<PaymentResponse> {
            override fun onResponse(response: PaymentResponse) {
                mobilePayId = response.orderId
            }

            // A failed submission leaves mobilePayId unchanged, so a later success shows the order
            // id that the sale's reply carries.
            override fun onError(errorCode: Int) {}
        })
    }

    /**
     * Returns the pickup time sent with the order. When the basket holds the localized ASAP label
     * and the restaurant lists more than one takeaway time, the entry at index 1 is sent instead.
     * In that case restaurant and takeawayTimes must be non-null. Otherwise the basket's own
     * selection is returned, which throws if none is set.
     */
    fun getSelectedTime(): String {
        val selectedTime = basket.selectedTime
        val asap = getString(R.string.asap)
        val pickTime: String?

        if (TextUtils.equals(asap, selectedTime) && restaurant!!.takeawayTimes!!.size > 1) {
            pickTime = restaurant!!.takeawayTimes?.get(1)
            if (pickTime != null) {
                return pickTime
            }
        }
        return basket.selectedTime!!
    }

    /**
     * Only results tagged REQUEST_CODE_MOBILE_PAY are handled here; the parent sees every result
     * first through the super call.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_MOBILE_PAY) {
            // Extract sale confirmation information from the activity result.
            MobilePay.getInstance().handleResult(resultCode, data, object : ResultCallback {
                // The real sale is submitted with the SDK's SuccessResult. The progress overlay
                // stays visible until createMobilePayCallback hides it in either outcome.
                override fun onSuccess(result: SuccessResult) {
                    // Payment made with success
                    // Create and submit nonce request to the server
                    progressBarLayout.visibility = View.VISIBLE
                    clearErrors()
                    OrderViewModel.submitMobilePayOrder(this@MobilePayActivity, basket,
                            PaymentHelper.findPaymentMethod(paymentTypes!!, "mobile-pay"), getSelectedTime(),
                            result, createMobilePayCallback(this@MobilePayActivity))
                }

                override fun onFailure(result: FailureResult) {
                    progressBarLayout.visibility = View.GONE
                    logPaymentFailure(result)
                    // Appends the SDK's error message after the localized failure text.
                    val safeErrorMessage = getString(R.string.payment_method_payment_failed) + " " + result.errorMessage
                    Toast.makeText(this@MobilePayActivity, safeErrorMessage, Toast.LENGTH_SHORT).show()
                }

                // Cancelling only hides progress and logs. The order id saved in the basket stays
                // there, so the next attempt can reuse it while it is still valid.
                override fun onCancel(orderId: String?) {
                    progressBarLayout.visibility = View.GONE
                    FirebaseTracker.getInstance().logEventSanitized("Mobile pay payment cancel")
                }
            })
        }
    }

    companion object {
        /**
         * Must differ from any other request code this activity launches with, so that
         * onActivityResult can tell MobilePay results apart.
         */
        private const val REQUEST_CODE_MOBILE_PAY = 239

        /**
         * Lives in the companion and takes the activity explicitly. Being nested in the class, it
         * can still read the private mobilePayId.
         */
        private fun createMobilePayCallback(activity: MobilePayActivity): ResponseListener<PaymentResponse> {
            return object : ResponseListener<PaymentResponse> {
                override fun onResponse(response: PaymentResponse) {
                    activity.progressBarLayout.visibility = View.GONE

                    // On success, the confirmation opens with mobilePayId if set, else with the
                    // reply's order id. If both are null, no screen opens but success is still
                    // logged. A failed result with no error only hides progress.
                    if (response.result) {
                        (activity.mobilePayId ?: response.orderId)?.let {
                            activity.openOrderConfirmation(it)
                        }
                        FirebaseTracker.getInstance().logEventSanitized("Mobile pay payment success")
                    } else if (response.error != null) {
                        activity.showErrorToast(response.error!!)
                    }
                }

                /**
                 * Transport or server errors only hide progress and log; nothing is shown to the
                 * user.
                 */
                override fun onError(errorCode: Int) {
                    activity.progressBarLayout.visibility = View.GONE
                    FirebaseTracker.getInstance().logEventSanitized("Mobile pay payment fail")
                }
            }
        }

        /**
         * Unlike the other events here, this uses logEvent with a bundle carrying the SDK's error
         * message and code.
         */
        private fun logPaymentFailure(error: FailureResult) {
            val paymentError = Bundle()
            paymentError.putString("Error message", error.errorMessage)
            paymentError.putInt("Error code", error.errorCode)
            FirebaseTracker.getInstance().logEvent("Mobile pay payment fail", paymentError)
        }
    }
}
