/*
 * Turns server timestamps into Date values, formats them for display and reads a restaurant's
 * status string. parseTimestamp reads the text as UTC, and formatDateTime and formatTime render
 * the Date in the device's zone, so callers parse once and then format. The status checks compare
 * restaurantStatus with localized string resources, so they match only when the server text equals
 * the resource text for the current locale.
 */
package com.jalnetro.jalnetro.util

import android.content.Context
import android.text.TextUtils
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.data.model.RestaurantListModel
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class TimestampUtils {
    companion object DateHelpers {
        /**
         * The last character is always dropped (for example a trailing "Z"). Millisecond precision
         * is tried first, then whole seconds. If the second parse also fails, its ParseException
         * propagates. An empty string throws StringIndexOutOfBoundsException.
         */
        fun parseTimestamp(timestamp: String) : Date? {

            return try {
                val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH)
                // Strict mode rejects out-of-range fields. Example: "2021-05-04T10:20:30.123Z"
                // parses here, while "2021-05-04T10:20:30Z" lacks the fraction, fails here and
                // parses in the catch.
                sdf.isLenient = false
                // The server time is read as UTC. The format helpers below render it in the device
                // zone.
                sdf.timeZone = TimeZone.getTimeZone("UTC")
                val subTimestamp = timestamp.substring(0, timestamp.length - 1)
                sdf.parse(subTimestamp)
            } catch (e: ParseException) {
                val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)
                sdf.isLenient = false
                sdf.timeZone = TimeZone.getTimeZone("UTC")
                val subTimestamp = timestamp.substring(0, timestamp.length - 1)
                // parse ignores any text after the seconds, so this pattern accepts input whose
                // remainder the first pattern rejected.
                sdf.parse(subTimestamp)
            }
        }

        fun formatDateTime(date: Date) : String {
            val parser = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH)
            // The default zone is read on each call, so a change of device zone shows up on the
            // next format.
            parser.timeZone = TimeZone.getDefault()
            return parser.format(date)
        }

        fun formatTime(date: Date) : String {
            val parser = SimpleDateFormat("HH:mm", Locale.ENGLISH)
            parser.timeZone = TimeZone.getDefault()
            return parser.format(date)
        }

        /**
         * A null restaurant or a null or empty status counts as unavailable.
         */
        fun isUnavailable(context: Context, restaurant: RestaurantListModel?) : Boolean {
            // Example: a status equal to the closed or on_vacation string, or an empty one,
            // returns true. A pre_order status returns false here and true from isPreOrder.
            return TextUtils.equals(restaurant?.restaurantStatus, context.getString(R.string.closed))
                    || TextUtils.equals(restaurant?.restaurantStatus,
                    context.getString(R.string.on_vacation)) || TextUtils.isEmpty(
                restaurant?.restaurantStatus)
        }

        /**
         * A null restaurant is never pre-order.
         */
        fun isPreOrder(context: Context, restaurant: RestaurantListModel?) : Boolean {
            return TextUtils.equals(restaurant?.restaurantStatus,
                context.getString(R.string.pre_order))
        }
    }
}
