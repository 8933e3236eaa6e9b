/*
 * Decides whether an order's pickup time is still ahead of the current clock time. Both times are
 * read with the same HH:mm format and compared. An order counts as next day when its pickup falls
 * before the restaurant's opening hour.
 */
package com.jalnetro.jalnetro.order.history

import android.annotation.SuppressLint
import com.jalnetro.jalnetro.model2.OpeningInfo
import com.jalnetro.jalnetro.model2.OrderHistory
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * An util class with helper methods for time.
 */

class OrderTimeUtils {
    companion object {
        @SuppressLint("SimpleDateFormat")
        fun isDueSoon(
            orderHistoryModel: OrderHistory,
            openingInfo: OpeningInfo?,
            withBuffer: Boolean
        ): Boolean {

            val dateFormat = SimpleDateFormat("HH:mm")

            // Parsing HH:mm keeps only hours and minutes, on the epoch day.
            var orderDate = dateFormat.parse(orderHistoryModel.pickupTime)
            if (openingInfo != null) {
                val openHourFrom = openingInfo.openHourFrom
                // Opening at 18:00 with pickup 01:30 moves the pickup one day ahead, past any time
                // today.
                if (openHourFrom != null && dateFormat.parse(openHourFrom).compareTo(orderDate) > 0) {
                    val c = Calendar.getInstance()
                    c.time = orderDate
                    c.add(Calendar.DATE, 1)
                    orderDate = c.time
                }
            }

            val systemDate = if (withBuffer) {
                // 1,800,000 ms, so the order stays due 30 minutes past pickup.
                Date(System.currentTimeMillis().minus(3600 / 2 * 1000))
            } else {
                Date(System.currentTimeMillis())
            }
            // Formatting and reparsing drops the date, so both sides share one day.
            val currentTime = dateFormat.parse(dateFormat.format(systemDate))

            return (currentTime.compareTo(orderDate) < 0)
        }

    }
}
