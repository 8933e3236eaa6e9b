/*
 * A named ArrayList of OrderHistory with no members of its own. It behaves exactly like an
 * ArrayList.
 */
package com.jalnetro.jalnetro.model

import com.jalnetro.jalnetro.model2.OrderHistory

class OrderList : ArrayList<OrderHistory>() {
}
