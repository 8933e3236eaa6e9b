/*
 * Adds up the item quantities across order categories. A null list or a null category adds
 * nothing, but null items or a null item quantity throws.
 */
package com.jalnetro.jalnetro.order

import com.jalnetro.jalnetro.model2.OrderCategory

class OrderUtil {

    companion object {

        fun getTotalQuantity(orders: List<OrderCategory?>?): Int {
            var totalOrders = 0
            orders?.let { orderList ->
                orderList.forEach {
                    if (it != null) {
                        it.items!!.forEach {
                            // A null item makes qty null, so the !! throws; e.g. categories
                            // holding qtys [2] and [3, 1] give 6.
                            totalOrders += it?.qty!!
                        }
                    }
                }
            }
            return totalOrders
        }

    }


}
