/*
 * Fills the fields shared by every order row: id, amount, item count, date and the order type
 * icon. Subclasses override bind, call it first, then add their own status views.
 * restaurantNameTextView is left public so that they can set the name themselves.
 */
package com.jalnetro.jalnetro.order.history.adapter

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.model2.OrderHistory
import com.jalnetro.jalnetro.order.history.OrderHistoryView
import com.jalnetro.jalnetro.util.TimestampUtils
import com.jalnetro.jalnetro.util.Localization

abstract class BaseOrderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val orderTypeImageView: ImageView = itemView.findViewById(R.id.orderTypeImageView)
    private val orderDateTextView: TextView = itemView.findViewById(R.id.orderDateTextView)
    private val orderIdTextView: TextView = itemView.findViewById(R.id.orderIdTextView)
    private val orderAmountTextView: TextView = itemView.findViewById(R.id.orderAmountTextView)
    private val numberOfItemsTextView: TextView = itemView.findViewById(R.id.numberOfItemsTextView)
    val restaurantNameTextView: TextView = itemView.findViewById(R.id.restaurantNameTextView)


    open fun bind(orderHistoryModel: OrderHistory, listener: OrderHistoryView) {
        val context = orderAmountTextView.context
        orderIdTextView.text = String.format(context.getString(R.string.order_id), orderHistoryModel.orderId)
        // The amount text is set only when both notes and totalAmount are non-null; otherwise the
        // view is cleared to null.
        orderAmountTextView.text = orderHistoryModel.notes?.let { notes ->
            orderHistoryModel.totalAmount?.let { amount -> Localization.formatPrice(amount, notes, true) }
        }
        // sequence is used both to pick the plural form and as the number shown.
        numberOfItemsTextView.text =
            context.resources.getQuantityString(R.plurals.number_of_items, orderHistoryModel.sequence, orderHistoryModel.sequence)
        // A missing date clears the text.
        orderDateTextView.text = orderHistoryModel.date?.let { TimestampUtils.formatDateTime(it) }
        val drawable: Drawable?
        if (orderHistoryModel.delivery!!) {
            drawable = context.getDrawable(R.drawable.ic_bicycle_light)
        } else {
            drawable = context.getDrawable(R.drawable.ic_bags_shopping_light)
        }
        orderTypeImageView.setImageDrawable(drawable)
    }

}
