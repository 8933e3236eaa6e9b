/*
 * Callback a reorder row calls with the order whose button was clicked.
 */
package com.jalnetro.jalnetro.order.reorder2

import com.jalnetro.jalnetro.model2.OrderHistory

interface ReorderItemClickListener {

    fun onReorder(order: OrderHistory)

}
