/*
 * Adapts a list of OpeningHours into RecyclerView rows, one per entry in list order. Each row
 * shows a day name taken from dayOfWeek and either the formatted open hours or the closed text.
 * The row whose dayOfWeek equals selectedDay is drawn in bold.
 */
package com.jalnetro.jalnetro.onboarding

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.model2.OpeningHours
import com.jalnetro.jalnetro.util.CalendarUtils

class WorkDaysAdapter(
    private val context: Context,
    private val workDays: List<OpeningHours>,
    private val selectedDay: Int
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.work_days_item_layout, parent, false)
        return WorkDayViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as WorkDayViewHolder
        val openingHours = workDays[position]
        // This shadows the adapter position, so the checks below compare dayOfWeek and not the row
        // index. For example, with selectedDay 3 the row whose dayOfWeek is 3 turns bold wherever
        // it sits in the list.
        val position = openingHours.dayOfWeek
        CalendarUtils.getDayName(context, position)
        viewHolder.dayNameTextView.setText(CalendarUtils.getDayName(context, position))
        if (position == selectedDay) {
            viewHolder.dayNameTextView.setTypeface(null, Typeface.BOLD)
        }
        // Open days fill the two placeholders of work_hours with openHourFrom and openHourTo as
        // strings. Closed days show only the closed string.
        if (!openingHours.isClosed) {
            val dats = context.getString(R.string.work_hours)
            val format = String.format(
                dats,
                openingHours.openHourFrom.toString(),
                openingHours.openHourTo.toString()
            )
            viewHolder.dayWorkHoursTextView.text = format
        } else {
            viewHolder.dayWorkHoursTextView.setText(context.getString(R.string.closed))
        }
        if (position == selectedDay) {
            viewHolder.dayWorkHoursTextView.setTypeface(null, Typeface.BOLD)
        }
    }

    /**
     * There is one row per OpeningHours entry, and an empty list shows no rows.
     */
    override fun getItemCount(): Int {
        return workDays.size
    }

    /**
     * Both text views are looked up once, when the holder is created, and are reused on every
     * bind.
     */
    inner class WorkDayViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var dayNameTextView: TextView
        var dayWorkHoursTextView: TextView

        init {
            dayNameTextView = itemView.findViewById(R.id.dayNameTextView)
            dayWorkHoursTextView = itemView.findViewById(R.id.dayWorkHoursTextView)
        }
    }
}
