/*
 * Renders a finished order row, which the adapter picks for completed or canceled orders that were
 * not confirmed.
 */
package com.jalnetro.jalnetro.order.history.adapter

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.model2.OrderHistory
import com.jalnetro.jalnetro.order.history.OrderHistoryView

class OrderViewHolder(itemView: View) : BaseOrderViewHolder(itemView) {

    private val orderStatusTextView: TextView = itemView.findViewById(R.id.orderStatusTextView)

    override fun bind(orderHistoryModel: OrderHistory, listener: OrderHistoryView) {
        super.bind(orderHistoryModel, listener)
        val context = orderStatusTextView.context
        // Unlike the active row, the name here is plain text, with no underline and no click
        // handling.
        restaurantNameTextView.text = orderHistoryModel.extraInfo?.name ?: ""
        // canceled decides both the label and the color: a canceled order shows the cancelled text
        // in the error color, and anything else shows completed in the success color.
        val title = if (orderHistoryModel.canceled) context.getString(R.string.cancelled) else context.getString(R.string.completed)
        val color = if (orderHistoryModel.canceled) {
            ContextCompat.getColor(context, R.color.colorError)
        } else {
            ContextCompat.getColor(context, R.color.colorSuccess)
        }
        orderStatusTextView.text = title
        orderStatusTextView.setTextColor(color)
    }


}
