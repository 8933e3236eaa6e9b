/*
 * Fetches a restaurant's order history as an OrderList, with the id ending the path.
 */
package com.jalnetro.jalnetro.api.request

import com.jalnetro.jalnetro.net.request.AuthenticatedRequest
import com.jalnetro.jalnetro.model.OrderList

public class GetOrdersHistoryRequest(restaurantId: String) : AuthenticatedRequest<OrderList>("api/Order/GetOrdersHistory/" + restaurantId, 0, OrderList::class.java) {

}
