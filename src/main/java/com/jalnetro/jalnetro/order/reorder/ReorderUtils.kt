/*
 * Helpers for reorder lists. They cap the history length, flatten an order's categories into one
 * item list, and summarize an order by its first flattened item.
 */
package com.jalnetro.jalnetro.order.reorder

import com.jalnetro.jalnetro.model2.CartItem
import com.jalnetro.jalnetro.model2.OrderHistory

class ReorderUtils {

    companion object{


        /**
         * Keeps the first 15 entries in list order. Lists of 15 or fewer come back as the same
         * instance, longer ones as a new list; e.g. 20 entries keep indices 0 to 14.
         */
        fun limitOrdersHistory(ordersHistory:ArrayList<OrderHistory>): ArrayList<OrderHistory> {

            if(ordersHistory.size <= 15){
                return ordersHistory
            }else{
                val limitedHistory = ArrayList<OrderHistory>()
                for (i in 0 until 15){
                    limitedHistory.add(ordersHistory.get(i))
                }
                return limitedHistory
            }
        }

        /**
         * Needs an order row with at least one item; a header model or an empty order throws. E.g.
         * qty 2 and title Soup give "2x Soup".
         */
        fun summarizeReorderItem(reorderItemModel: ReorderItemModel): String {
            // Present first item in order
            return flattenOrderItems(reorderItemModel.order!!)[0].let {
                "${it.qty}x ${it.title}"
            }
        }

        /**
         * Joins item lists in category order and skips null categories and null item lists; a null
         * categories list throws.
         */
        fun flattenOrderItems(order: OrderHistory): ArrayList<CartItem> {
            val items = arrayListOf<CartItem>()
            order.categories!!.forEach {
                if (it != null) {
                    if(it.items != null) {
                        items.addAll(it.items)
                    }
                }
            }
            return items
        }
    }

}
