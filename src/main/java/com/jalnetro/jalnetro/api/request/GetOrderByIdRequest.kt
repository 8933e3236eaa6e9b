/*
 * Fetches one order as an OrderModel; the Int id is turned into text and ends the path.
 */
package com.jalnetro.jalnetro.api.request

import com.jalnetro.jalnetro.net.request.AuthenticatedRequest
import com.jalnetro.jalnetro.model.OrderModel

public class GetOrderByIdRequest(orderId: Int) : AuthenticatedRequest<OrderModel>("api/Order/GetOrderById/" + orderId, 0, OrderModel::class.java) {

}
