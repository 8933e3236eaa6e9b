/*
 * Fetches one order by id and publishes the outcome through resultLiveData as a Tagged pair. On
 * success it holds the order and no error code; on failure it holds no order and the error code.
 * The caller must assign resultLiveData before a request is made, because both callbacks write to
 * it with a non-null assertion.
 */
package com.jalnetro.jalnetro.order.active

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jalnetro.jalnetro.api.ApiManager
import com.jalnetro.jalnetro.api.service.RestaurantApi
import com.jalnetro.jalnetro.callback.ResponseListener
import com.jalnetro.jalnetro.model.OrderModel
import com.jalnetro.jalnetro.util.Tagged

class ActiveOrderViewModel : ViewModel() {
    var resultLiveData: MutableLiveData<Tagged<OrderModel?>>? = null

    fun requestOrder(context: Context, orderId: Int) {
        ApiManager.getInstance()
        val responseListener: ResponseListener<OrderModel> = object : ResponseListener<OrderModel> {
            override fun onResponse(response: OrderModel) {
                resultLiveData!!.value = Tagged<OrderModel?>(response, null)
            }

            override fun onError(errorCode: Int) {
                postError(errorCode)
            }
        }
        // The same listener goes to both the connection check and the order runnable.
        RestaurantApi.checkConnectionAndRun(
            context,
            responseListener,
            RestaurantApi.OrderRunnable(
                context,
                orderId,
                responseListener
            )
        )
    }

    /**
     * Does nothing until resultLiveData has been set.
     */
    fun reloadOrder(context: Context, orderId: Int) {
        if (resultLiveData != null) {
            requestOrder(context, orderId)
        }
    }

    private fun postError(errorCode: Int) {
        resultLiveData!!.value = Tagged<OrderModel?>(
            null as OrderModel?,
            errorCode
        )
    }
}
