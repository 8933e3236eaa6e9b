/*
 * Date and time helpers for the UI. They parse yyyy-MM-dd strings, format dates with a pattern,
 * name weekdays from a Monday-first index and sort an HH:mm time into a meal period.
 * toWeekdayIndex converts Calendar's Sunday-first day numbers into that index, which getTodayIndex
 * and getDayName share. Every formatter is built per call and uses the device's default time zone
 * and locale.
 */
package com.jalnetro.jalnetro.util

import android.annotation.SuppressLint
import android.content.Context
import com.jalnetro.jalnetro.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class CalendarUtils {

    companion object {

        /**
         * A null date makes parse throw.
         */
        @SuppressLint("SimpleDateFormat")
        fun parseDate(date: String?): Date {
            // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
            val formatter = SimpleDateFormat("yyyy-MM-dd")
            // Lenient by default: "2021-02-30" becomes March 2. Text that does not begin with
            // yyyy-MM-dd throws ParseException, and trailing text is ignored.
            return formatter.parse(date)
        }

        @SuppressLint("SimpleDateFormat")
        fun formatDate(date: Date?, format: String): String {
            // format must be a valid SimpleDateFormat pattern, or the constructor throws
            // IllegalArgumentException. A null date throws when formatted.
            val formatter = SimpleDateFormat(format)
            // Month and day names follow the device's default locale.
            return formatter.format(date)
        }

        /**
         * Expects the index from toWeekdayIndex (0 = Monday … 6 = Sunday). Null or out-of-range
         * values give "".
         */
        fun getDayName(context: Context, day: Int?): String {

            var dayName: String

            // Example: toWeekdayIndex(Calendar.FRIDAY) gives 4, and that index returns the friday
            // string.
            when (day) {
                0 -> dayName = context.getString(R.string.monday)
                1 -> dayName = context.getString(R.string.tuesday)
                2 -> dayName = context.getString(R.string.wednesday)
                3 -> dayName = context.getString(R.string.thursday)
                4 -> dayName = context.getString(R.string.friday)
                5 -> dayName = context.getString(R.string.saturday)
                6 -> dayName = context.getString(R.string.sunday)
                else -> dayName = ""
            }

            return dayName
        }

        fun getTodayIndex(): Int {
            // Uses the default time zone and locale to decide which day today is. Example: on a
            // Wednesday DAY_OF_WEEK is 4, so the index is 2.
            return toWeekdayIndex(Calendar.getInstance().get(Calendar.DAY_OF_WEEK))
        }

        // Maps a java.util.Calendar day of week (SUNDAY = 1, MONDAY = 2, ...)
        // to an index starting with Monday = 0
        fun toWeekdayIndex(day: Int): Int {
            when (day) {
                Calendar.MONDAY -> return 0
                Calendar.TUESDAY -> return 1
                Calendar.WEDNESDAY -> return 2
                Calendar.THURSDAY -> return 3
                Calendar.FRIDAY -> return 4
                Calendar.SATURDAY -> return 5
                Calendar.SUNDAY -> return 6
            }
            // Not reached for Calendar constants; any other int maps to 0, Monday. Example:
            // Calendar.SUNDAY (1) gives 6.
            return 0
        }

        @SuppressLint("SimpleDateFormat")
        fun getMealPeriod(context: Context, orderTime: String): String {

            // Only the time is parsed. The Calendar then holds 1 January 1970 at that hour in the
            // default zone, and only HOUR_OF_DAY is read from it.
            val simpleDateFormat = SimpleDateFormat("HH:mm")

            return try {
                val date = simpleDateFormat.parse(orderTime)
                val calendar = Calendar.getInstance()
                calendar.time = date

                // Hours 7–10 are breakfast and 11–16 are lunch; everything else is dinner. "10:59"
                // gives breakfast, "16:30" lunch and "06:45" dinner. Unparseable text gives "".
                if (calendar.get(Calendar.HOUR_OF_DAY) >= 7 && calendar.get(Calendar.HOUR_OF_DAY) <= 10) {
                     context.getString(R.string.breakfast)
                } else if (calendar.get(Calendar.HOUR_OF_DAY) >= 11 && calendar.get(Calendar.HOUR_OF_DAY) <= 16) {
                    context.getString(R.string.lunch)
                } else {
                    context.getString(R.string.dinner)
                }
            } catch (e: ParseException) {
                ""
            }
        }
    }
}
