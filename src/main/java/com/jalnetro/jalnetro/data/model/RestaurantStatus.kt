/*
 * Turns the opening-state string in OpeningTimes into localized display text. getStatusLabel gives
 * a short label, getStatusMessage gives a sentence with a time or a date, and getStatusSubtitle
 * gives a secondary line. Each one matches state strings exactly, case included, and returns ""
 * for a null state or any other string. The private helpers build the closed and vacation wording,
 * and both getStatusMessage and getStatusSubtitle use them.
 */
package com.jalnetro.jalnetro.data.model

import android.content.Context
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.model2.OpeningTimes
import com.jalnetro.jalnetro.util.CalendarUtils
import java.util.Calendar

class RestaurantStatus {

    companion object Formatter {
        fun getStatusLabel(context: Context, openingState: String?): String {
            return when (openingState) {
                "Open" -> context.getString(R.string.open)
                "PreOrder" -> context.getString(R.string.pre_order)
                "Closed" -> context.getString(R.string.closed)
                "Vacation" -> context.getString(R.string.on_vacation)
                else -> ""
            }
        }


        /**
         * "Open" shows the closing hour openHourTo, while "PreOrder" shows the opening hour
         * openHourFrom. "Closed" and "Vacation" start with their label, then ". ", then the helper
         * text, so a restaurant that reopens today ends with ". " and nothing after it.
         */
        fun getStatusMessage(context: Context, openingTimeInfoModel: OpeningTimes): String {
            return when (openingTimeInfoModel.nextOpeningTime?.openingState) {
                "Open" -> String.format(
                    context.getString(R.string.restaurant_status_open),
                    openingTimeInfoModel.nextOpeningTime?.openHourTo
                )
                "PreOrder" -> String.format(
                    context.getString(R.string.restaurant_status_pre_order),
                    openingTimeInfoModel.nextOpeningTime?.openHourFrom
                )
                "Closed" -> "${context.getString(R.string.closed)}. ${
                    formatClosedMessage(
                        context,
                        openingTimeInfoModel
                    )
                }"
                "Vacation" -> "${context.getString(R.string.on_vacation)}. ${
                    formatVacationMessage(
                        context,
                        openingTimeInfoModel
                    )
                }"
                else -> ""
            }
        }

        /**
         * The vacation end, closedTo, is parsed and reformatted as dd/MM/yyyy into the on-vacation
         * template.
         */
        private fun formatVacationMessage(context: Context, openingTimeInfoModel: OpeningTimes): String {
            return String.format(
                context.getString(R.string.restaurant_status_on_vacation),
                CalendarUtils.formatDate(CalendarUtils.parseDate(openingTimeInfoModel.vacation?.currentVacation?.closedTo), "dd/MM/yyyy")
            )
        }

        /**
         * Today's weekday index from CalendarUtils.toWeekdayIndex is compared with
         * nextOpeningTime.dayOfWeek, so both must use the same numbering.
         */
        private fun formatClosedMessage(context: Context, openingTimeInfoModel: OpeningTimes): String {
            // Calendar.getInstance uses the device's default time zone. DAY_OF_WEEK runs from 1
            // for Sunday to 7 for Saturday before toWeekdayIndex converts it.
            val calendar = Calendar.getInstance()
            val day: Int = CalendarUtils.toWeekdayIndex(calendar[Calendar.DAY_OF_WEEK])
            // A missing nextOpeningTime or dayOfWeek returns "" early. The tomorrow case (day + 1)
            // % 7 assumes indices 0 to 6, so for day 6, tomorrow is index 0.
            when (openingTimeInfoModel.nextOpeningTime?.dayOfWeek?: return "") {
                day -> {
                    // Opens again today: nothing to add.
                    return ""
                }
                (day + 1) % 7 -> {
                    // Tomorrow gives only the opening hour. Any other day also names the weekday
                    // through getDayName.
                    return String.format(
                        context.getString(R.string.restaurant_status_closed_opens_tomorrow),
                        openingTimeInfoModel.nextOpeningTime?.openHourFrom
                    )
                }
                else -> return String.format(
                    context.getString(R.string.restaurant_status_closed_opens_this_week),
                    CalendarUtils.getDayName(context, openingTimeInfoModel.nextOpeningTime?.dayOfWeek),
                    openingTimeInfoModel.nextOpeningTime?.openHourFrom
                )
            }
        }

        fun getStatusSubtitle(context: Context, openingTimeInfoModel: OpeningTimes): String  {
            return when (openingTimeInfoModel.nextOpeningTime?.openingState) {
                "Open" -> {
                    ""
                }
                "PreOrder" -> {
                    // The pre-order subtitle is the raw opening hour. Here nextOpeningTime exists,
                    // because its state matched, but a null openHourFrom throws at the !!.
                    openingTimeInfoModel.nextOpeningTime?.openHourFrom!!
                }
                "Closed" -> {
                    // A closed restaurant with a current vacation shows the vacation text, and
                    // otherwise the reopening text. The "Vacation" state itself falls to else and
                    // gives "".
                    if (openingTimeInfoModel.vacation?.currentVacation != null) {
                        formatVacationMessage(context, openingTimeInfoModel)
                    } else {
                        formatClosedMessage(context, openingTimeInfoModel)
                    }
                }
                else -> ""
            }
        }
    }
}
