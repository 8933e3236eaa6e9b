/*
 * Places orders and asks the server for payment fees and promo code results, passing each parsed
 * body to a ResponseListener. createOrder sends through checkConnectionAndRun and accepts a null
 * listener, in which case the outcome is dropped. The nested Runnables call NetworkManager
 * directly each time run is invoked and require a listener. Every failure path, a null body or a
 * transport error, reports 1001, so callers cannot tell them apart.
 */
package com.jalnetro.jalnetro.api.service

import android.content.Context
import com.jalnetro.jalnetro.api.request.CalculatePaymentFeesRequest
import com.jalnetro.jalnetro.api.request.CheckPromoCodeRequest
import com.jalnetro.jalnetro.api.request.CreateOrderAndPayBillRequest
import com.jalnetro.jalnetro.callback.ResponseListener
import com.jalnetro.jalnetro.model.FeeList
import com.jalnetro.jalnetro.model.PromoResponse
import com.jalnetro.jalnetro.model2.PaymentResponse
import com.jalnetro.jalnetro.net.request.ConnectivityChecker
import com.jalnetro.jalnetro.network.Callback
import com.jalnetro.jalnetro.network.NetworkManager
import com.jalnetro.jalnetro.request.order.OrderRequest

class OrderApi : ConnectivityChecker() {

    /**
     * Lets the companion act as a ConnectivityChecker on its own; createOrder's unqualified call
     * goes to the instance's inherited member instead.
     */
    companion object : ConnectivityChecker()

    /**
     * The listener is only reached through safe calls, so passing null still sends the order but
     * discards both the PaymentResponse and any error.
     */
    fun createOrder(context: Context, orderRequest: OrderRequest, listener: ResponseListener<PaymentResponse>?) {

        checkConnectionAndRun(context, listener, object : Runnable {
            override fun run() {
                NetworkManager.getInstance().execute(context, CreateOrderAndPayBillRequest(orderRequest), object : Callback<Any?> {
                    override fun onSuccess(response: Any?) {
                        val result = response as PaymentResponse?
                        if (result != null) {
                            listener?.onResponse(result)

                        } else
                            listener?.onError(1001)
                    }

                    override fun onError(errorCode: Int, message: String?) {
                        listener?.onError(1001)
                    }
                })
            }
        })
    }

    /**
     * Wraps the same OrderRequest type in CalculatePaymentFeesRequest; unlike createOrder it skips
     * the connectivity check and needs a non-null listener, which gets the FeeList or 1001.
     */
    class PaymentFeesRunnable (
        private val context: Context, private val orderRequest: OrderRequest,
        private val listener: ResponseListener<FeeList>
    ) : Runnable {
        override fun run() {
            NetworkManager.getInstance().execute(context, CalculatePaymentFeesRequest(orderRequest), object : Callback<Any?> {
                override fun onSuccess(response: Any?) {
                    val result = response as FeeList?
                    if (result != null) {
                        listener.onResponse(result)

                    } else
                        listener.onError(1001)
                }

                override fun onError(errorCode: Int, message: String?) {
                    // The transport's errorCode and message are not forwarded.
                    listener.onError(1001)
                }
            })
        }
    }

    /**
     * Checks a promo code at the given restaurant. There is no connectivity check, and both a
     * null body and a transport error report 1001.
     */
    class PromoCodeRunnable (
        private val context: Context, private val promoCode: String, private val restaurantId: Int,
        private val listener: ResponseListener<PromoResponse>
    ) : Runnable {
        override fun run() {
            NetworkManager.getInstance().execute(context, CheckPromoCodeRequest(promoCode, restaurantId), object : Callback<Any?> {
                override fun onSuccess(response: Any?) {
                    val result = response as PromoResponse?
                    if (result != null) {
                        listener.onResponse(result)

                    } else
                        listener.onError(1001)
                }

                override fun onError(errorCode: Int, message: String?) {
                    listener.onError(1001)
                }
            })
        }
    }
}
