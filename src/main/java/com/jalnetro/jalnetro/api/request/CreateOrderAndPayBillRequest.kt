/*
 * Sends an order to be created and paid in one authenticated call, and reads the reply as a
 * PaymentResponse.
 */
package com.jalnetro.jalnetro.api.request

import android.content.Context
import com.google.gson.Gson
import com.jalnetro.jalnetro.net.request.AuthenticatedRequest
import com.jalnetro.jalnetro.model2.PaymentResponse
import com.jalnetro.jalnetro.request.order.OrderRequest

public class CreateOrderAndPayBillRequest(private val orderModel: OrderRequest) : AuthenticatedRequest<PaymentResponse>("api/Order/CreateOrderAndPayBill_Vzero", 1, PaymentResponse::class.java) {

    /**
     * The body is the order as Gson JSON; context is ignored.
     */
    override fun getBody(context: Context): String = Gson().toJson(orderModel, OrderRequest::class.java)
}
