/*
 * Renders a row for an unfinished order, or for a finished one that was confirmed, on top of the
 * shared fields that BaseOrderViewHolder.bind fills. bind runs the base binding first and tints
 * the row with session colors. It then underlines the restaurant name, wires the address row to a
 * map app, and picks a status text from the completed, canceled and confirmed flags, with later
 * steps overwriting earlier ones.
 */
package com.jalnetro.jalnetro.order.history.adapter

import android.content.Intent
import android.net.Uri
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.model2.OrderHistory
import com.jalnetro.jalnetro.order.history.OrderHistoryView
import com.jalnetro.jalnetro.order.history.OrderTimeUtils
import com.jalnetro.jalnetro.util.AppSession

class ActiveOrderViewHolder(itemView: View) : BaseOrderViewHolder(itemView) {

    private val orderItemLayout: LinearLayout = itemView.findViewById(R.id.orderItemLayout)
    private val activeOrderLayout: LinearLayout = itemView.findViewById(R.id.activeOrderLayout)
    private val restaurantAddressLayout: LinearLayout = itemView.findViewById(R.id.restaurantAddressLayout)
    private val preparingOrderLayout: LinearLayout = itemView.findViewById(R.id.preparingOrderLayout)
    private val estimatedTimeTextView: TextView = itemView.findViewById(R.id.estimatedTimeTextView)
    private val activeOrderStatusTextView: TextView = itemView.findViewById(R.id.activeOrderStatusTextView)
    private val activeOrderStatusAltTextView: TextView = itemView.findViewById(R.id.activeOrderStatusTextView)
    private val statusTextView: TextView = itemView.findViewById(R.id.statusTextView)


    override fun bind(orderHistoryModel: OrderHistory, listener: OrderHistoryView) {
        super.bind(orderHistoryModel, listener)

        val context = activeOrderStatusTextView.context

        activeOrderLayout.setBackgroundColor(AppSession.getAccentColor(context))
        activeOrderStatusAltTextView.setTextColor(AppSession.getOfferTextColor(context))
        statusTextView.setTextColor(AppSession.getOfferTextColor(context))

        // The underline covers the whole name; with no name the builder stays empty and no span is
        // set.
        val content = SpannableStringBuilder(orderHistoryModel.extraInfo?.name ?: "")
        orderHistoryModel.extraInfo?.name?.let {
            content.setSpan(UnderlineSpan(), 0, it.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        restaurantNameTextView.text = content

        orderHistoryModel.run {
            val lat = orderHistoryModel.extraInfo?.latitude
            val lng = orderHistoryModel.extraInfo?.longitude
            val name = orderHistoryModel.extraInfo?.name
            // The map click listener is attached only when both coordinates are present.
            if (lat != null && lng != null) {
                // Open the restaurant location in Google Maps
                restaurantAddressLayout.setOnClickListener {
                    val gmmIntentUri: Uri = Uri.parse("geo:$lat,$lng($name)")
                    val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                    // setPackage limits the view intent to the Google Maps app rather than letting
                    // any app that handles geo URIs take it.
                    mapIntent.setPackage("com.google.android.apps.maps")
                    context.startActivity(mapIntent)
                }
            }

            // An unfinished order starts as waiting for confirmation, with the preparing row
            // hidden.
            if (!completed && !canceled) {
                activeOrderStatusTextView.text = context.getString(R.string.waiting_for_confirmation)
                preparingOrderLayout.visibility = View.GONE
            }

            // This runs after the check above, so a confirmed unfinished order ends up with the
            // cooking or ready text instead of waiting. For example, completed=false,
            // canceled=false, confirmed=true shows one of those two texts with the pickup time
            // visible.
            if (confirmed) {
                val deliveryTime = orderHistoryModel.extraInfo?.openingTimeInfo?.nextOpeningTime
                // The next opening time is passed as the due time. When isDueSoon returns true the
                // order shows as cooking, otherwise as ready for pick-up, and both cases show
                // pickupTime.
                if (OrderTimeUtils.isDueSoon(orderHistoryModel, deliveryTime, false)) {
                    activeOrderStatusTextView.text = context.getString(R.string.it_is_cooking)
                    estimatedTimeTextView.text = orderHistoryModel.pickupTime
                    preparingOrderLayout.visibility = View.VISIBLE
                } else {
                    activeOrderStatusTextView.text = context.getString(R.string.ready_for_pick_up)
                    estimatedTimeTextView.text = orderHistoryModel.pickupTime
                    preparingOrderLayout.visibility = View.VISIBLE
                }
            }
            // Tapping anywhere on the item row hands the order to the view's openOrder.
            orderItemLayout.setOnClickListener { listener.openOrder(orderHistoryModel) }

        }
    }


}
