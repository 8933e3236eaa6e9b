/*
 * Sends an order through an authenticated request and reads the fees back as a FeeList.
 */
package com.jalnetro.jalnetro.api.request

import android.content.Context
import com.google.gson.Gson
import com.jalnetro.jalnetro.net.request.AuthenticatedRequest
import com.jalnetro.jalnetro.model.FeeList
import com.jalnetro.jalnetro.request.order.OrderRequest

public class CalculatePaymentFeesRequest(private val orderModel: OrderRequest) : AuthenticatedRequest<FeeList>("api/Order/CalculatePaymentFees", 1, FeeList::class.java) {

    /**
     * Serializes the order as OrderRequest; context is not used.
     */
    override fun getBody(context: Context): String = Gson().toJson(orderModel, OrderRequest::class.java)
}
