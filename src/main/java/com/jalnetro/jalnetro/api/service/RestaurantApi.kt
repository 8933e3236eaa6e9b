/*
 * Fetches a restaurant's menu, order history, a single order and opening times, handing each
 * parsed body to a ResponseListener. The two member functions run their request through the
 * instance's inherited checkConnectionAndRun with the listener. OrderRunnable and
 * OpeningTimesRunnable are nested Runnables that call NetworkManager directly each time run is
 * invoked. Every path maps a null body and a transport error alike to 1001, so the listener
 * receives either the typed result or that single code.
 */
package com.jalnetro.jalnetro.api.service

import android.content.Context
import com.jalnetro.jalnetro.api.request.GetMenuRequest
import com.jalnetro.jalnetro.api.request.GetOpeningTimesRequest
import com.jalnetro.jalnetro.api.request.GetOrderByIdRequest
import com.jalnetro.jalnetro.api.request.GetOrdersHistoryRequest
import com.jalnetro.jalnetro.callback.ResponseListener
import com.jalnetro.jalnetro.model.MenuCategoryList
import com.jalnetro.jalnetro.model.OrderList
import com.jalnetro.jalnetro.model.OrderModel
import com.jalnetro.jalnetro.model2.OpeningTimes
import com.jalnetro.jalnetro.net.request.ConnectivityChecker
import com.jalnetro.jalnetro.network.Callback
import com.jalnetro.jalnetro.network.NetworkManager

class RestaurantApi : ConnectivityChecker() {

    /**
     * The companion is a separate ConnectivityChecker; unqualified calls inside fetchMenu and
     * fetchOrderHistory reach the instance's inherited member first.
     */
    companion object : ConnectivityChecker()

    /**
     * Fetches the restaurant's menu categories, after the connectivity check.
     */
    fun fetchMenu(context: Context, restaurantId: String, listener: ResponseListener<MenuCategoryList>) {

        checkConnectionAndRun(context, listener, object : Runnable {
            override fun run() {
                // The restaurant id is passed as a String here and to the history and opening
                // times requests, while OrderRunnable takes an Int order id.
                NetworkManager.getInstance().execute(context, GetMenuRequest(restaurantId), object : Callback<Any?> {
                    override fun onSuccess(response: Any?) {
                        val result = response as MenuCategoryList?
                        if (result != null) {
                            listener.onResponse(result)

                        } else
                            listener.onError(1001)
                    }

                    override fun onError(errorCode: Int, message: String?) {
                        // The transport's errorCode and message are dropped, so a caller cannot
                        // tell a server error from a missing body.
                        listener.onError(1001)
                    }
                })
            }
        })
    }    

    /**
     * Fetches the order history at the restaurant, after the connectivity check.
     */
    fun fetchOrderHistory(context: Context, restaurantId: String, listener: ResponseListener<OrderList>) {

        checkConnectionAndRun(context, listener, object : Runnable {
            override fun run() {
                NetworkManager.getInstance().execute(context, GetOrdersHistoryRequest(restaurantId), object : Callback<Any?> {
                    override fun onSuccess(response: Any?) {
                        val result = response as OrderList?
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
        })
    }

    /**
     * Nested, not inner, so it holds no RestaurantApi reference. Each run sends a new
     * GetOrderByIdRequest for the stored Int id with no connectivity check, so any such check is
     * left to whoever runs it.
     */
    class OrderRunnable (
        private val context: Context, private val orderId: Int,
        private val listener: ResponseListener<OrderModel>
    ) : Runnable {
        override fun run() {
            NetworkManager.getInstance().execute(context, GetOrderByIdRequest(orderId), object : Callback<Any?> {
                override fun onSuccess(response: Any?) {
                    // The body is cast to OrderModel?, so a null body takes the else branch and
                    // reports 1001.
                    val result = response as OrderModel?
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

    /**
     * Loads the restaurant's opening times. Like OrderRunnable, it has no connectivity check of its
     * own and reports every failure as 1001.
     */
    class OpeningTimesRunnable (
        private val context: Context, private val restaurantId: String,
        private val listener: ResponseListener<OpeningTimes>
    ) : Runnable {
        override fun run() {
            NetworkManager.getInstance().execute(context, GetOpeningTimesRequest(restaurantId), object : Callback<Any?> {
                override fun onSuccess(response: Any?) {
                    // A null body reports 1001 rather than an empty set of opening times.
                    val result = response as OpeningTimes?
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
