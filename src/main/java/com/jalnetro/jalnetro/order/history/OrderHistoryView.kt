/*
 * Implemented by OrderHistoryActivity to open an order's confirmation screen.
 */
package com.jalnetro.jalnetro.order.history

import com.jalnetro.jalnetro.model2.OrderHistory

interface OrderHistoryView {
    fun openOrder(orderHistoryModel: OrderHistory)
}
