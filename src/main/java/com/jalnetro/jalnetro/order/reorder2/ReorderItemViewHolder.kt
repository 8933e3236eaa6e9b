/*
 * Binds one past order into a reorder row. It fills in the title, price, summary, id and comment,
 * and picks the reorder button's text, tint and enabled state. Those come from the restaurant's
 * opening status and the restaurant selected on the menu. The arrows switch between a collapsed
 * and an expanded layout, and the expanded one lists the order's items through an
 * OrderItemsAdapter. The order's paid flag is read here to show the added state and is set by the
 * button click before the listener runs.
 */
package com.jalnetro.jalnetro.order.reorder2

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.data.model.RestaurantStatus
import com.jalnetro.jalnetro.order.active.OrderItemsAdapter
import com.jalnetro.jalnetro.order.reorder.ReorderItemModel
import com.jalnetro.jalnetro.order.reorder.ReorderUtils
import com.jalnetro.jalnetro.util.AppSession
import com.jalnetro.jalnetro.util.CalendarUtils
import com.jalnetro.jalnetro.util.Localization
import com.jalnetro.jalnetro.view.AwesomeIconFont
import com.jalnetro.jalnetro.view.DiscountDrawables
import java.util.Calendar

class ReorderItemViewHolder(itemView: View) : ReorderViewHolder(itemView) {

    /**
     * Views are looked up once per holder, and every bind overwrites them because RecyclerView
     * reuses the holder for other orders.
     */
    private val reorderButton: LinearLayout = itemView.findViewById(R.id.reorderButton)
    private val reorderTitleTextView: TextView = itemView.findViewById(R.id.reorderTitleTextView)
    private val addedToBasketTextView: TextView = itemView.findViewById(R.id.addedToBasketTextView)
    private val addedToBasketIcon: AwesomeIconFont = itemView.findViewById(R.id.addedToBasketIcon)
    private val addToBasketTextView: TextView = itemView.findViewById(R.id.addToBasketTextView)
    private val orderPriceTextView: TextView = itemView.findViewById(R.id.orderPriceTextView)
    private val firstOrderItemTextView: TextView = itemView.findViewById(R.id.firstOrderItemTextView)
    private val commentTextView: TextView = itemView.findViewById(R.id.commentTextView)
    private val bottomArrowImageView : ImageView = itemView.findViewById(R.id.bottomArrowImageView)
    private val topArrowImageView : ImageView = itemView.findViewById(R.id.topArrowImageView)
    private val orderIdTextView : TextView = itemView.findViewById(R.id.orderIdTextView)
    private val orderDetailsRecyclerView : RecyclerView = itemView.findViewById(R.id.orderDetailsRecyclerView)
    private val collapsedReorderLayout : LinearLayout = itemView.findViewById(R.id.collapsedReorderLayout)
    private val expandedReorderLayout : LinearLayout = itemView.findViewById(R.id.expandedReorderLayout)
    private val commentLayout : LinearLayout = itemView.findViewById(R.id.commentLayout)

    override fun bind(
        reorderItemModel: ReorderItemModel,
        selectedRestaurantOnMenuId: Int,
        reorderItemClick: ReorderItemClickListener
    ) {
        val context = reorderButton.context

        // A recycled row starts collapsed, whatever the order it showed before.
        collapsedReorderLayout.visibility = View.VISIBLE
        expandedReorderLayout.visibility = View.GONE

        // The full accent tint set here is only the default; the status branches below may replace
        // it with a faded one.
        addToBasketTextView.setTextColor(AppSession.getOfferTextColor(context))
        addedToBasketIcon.setTextColor(AppSession.getOfferTextColor(context))
        addedToBasketTextView.setTextColor(AppSession.getOfferTextColor(context))
        reorderButton.background = DiscountDrawables.createTintedDrawable(
            context,
            R.drawable.rounded_discount_price_background,
            AppSession.getAccentColor(context)
        )

        val order = reorderItemModel.order

        // A null order or id leaves the text null, which shows as empty.
        orderIdTextView.text = order?.orderId?.toString();

        // The title is the weekday name, a space, then the meal period for pickupTime. Calendar's
        // DAY_OF_WEEK is first mapped through toWeekdayIndex before the name lookup. The let block
        // yields the builder's string, or null when there is no order.
        reorderTitleTextView.text = order?.let {
            val cal = Calendar.getInstance()
            cal.time = it.date
            val dayName = CalendarUtils.getDayName(
                context,
                CalendarUtils.toWeekdayIndex(cal.get(Calendar.DAY_OF_WEEK))
            )

            val sb = StringBuilder()
            sb.append(dayName).append(" ")
                .append(it.pickupTime?.let { pickupTime -> CalendarUtils.getMealPeriod(context, pickupTime) })
                .toString()
        }

        // A price is shown only when both totalAmount and notes are non-null; notes goes to
        // formatPrice as its second argument, and otherwise the text is null.
        orderPriceTextView.text =
            order?.totalAmount?.let {
                reorderItemModel.order?.notes?.let { it1 ->
                    Localization.formatPrice(
                        it,
                        it1,
                        true
                    )
                }
            }

        firstOrderItemTextView.text = ReorderUtils.summarizeReorderItem(reorderItemModel)

        if (order != null) {

            // Any missing link in this chain gives a null openingState, which is still passed on
            // to getStatusLabel.
            val openingState =
                order.extraInfo?.openingTimeInfo?.nextOpeningTime?.openingState
            val statusLabelString = RestaurantStatus.Formatter.getStatusLabel(
                context,
                openingState
            )
            // The status is judged by comparing the localized label text. On vacation or closed
            // makes the row unavailable: the button is disabled and the accent is drawn at alpha
            // 80 of 255, about 31% opaque.
            if (TextUtils.equals(
                    statusLabelString,
                    context.getString(R.string.on_vacation)
                ) ||
                TextUtils.equals(
                    statusLabelString,
                    context.getString(R.string.closed)
                )
            ) {
                addToBasketTextView.visibility = View.VISIBLE
                addToBasketTextView.text = context.getString(R.string.not_available)
                addedToBasketTextView.visibility = View.GONE
                addedToBasketIcon.visibility = View.GONE
                reorderButton.isEnabled = false
                reorderButton.background =
                    DiscountDrawables.createTintedDrawable(
                        context,
                        R.drawable.rounded_discount_price_background,
                        ColorUtils.setAlphaComponent(AppSession.getAccentColor(context), 80)
                    )
            } else {
                // The order's restaurant must match the selected one; a value of -1 lets every
                // restaurant through.
                if (order.restaurantId == selectedRestaurantOnMenuId
                    || selectedRestaurantOnMenuId == -1) {
                    // paid is set by the click handler below, so a row bound after its click shows
                    // the added-to-basket state with the faded tint.
                    if (order.paid) {
                        addToBasketTextView.visibility = View.GONE
                        addedToBasketTextView.visibility = View.VISIBLE
                        addedToBasketIcon.visibility = View.VISIBLE
                        reorderButton.background =
                            DiscountDrawables.createTintedDrawable(
                                context,
                                R.drawable.rounded_discount_price_background,
                                ColorUtils.setAlphaComponent(AppSession.getAccentColor(context), 80)
                            )
                    } else {
                        addToBasketTextView.visibility = View.VISIBLE
                        addToBasketTextView.text = context.getString(R.string.reorder_item)
                        addedToBasketTextView.visibility = View.GONE
                        addedToBasketIcon.visibility = View.GONE
                        // Re-enabling is needed because this holder may have been disabled while
                        // showing an unavailable order.
                        reorderButton.isEnabled = true
                        reorderButton.background = DiscountDrawables.createTintedDrawable(
                            context,
                            R.drawable.rounded_discount_price_background,
                            AppSession.getAccentColor(context)
                        )
                    }
                } else {
                    // Another restaurant is selected on the menu, so this order cannot be
                    // reordered there.
                    addToBasketTextView.visibility = View.VISIBLE
                    addToBasketTextView.text = context.getString(R.string.not_available)
                    addedToBasketTextView.visibility = View.GONE
                    addedToBasketIcon.visibility = View.GONE
                    reorderButton.isEnabled = false
                    reorderButton.background =
                        DiscountDrawables.createTintedDrawable(
                            context,
                            R.drawable.rounded_discount_price_background,
                            ColorUtils.setAlphaComponent(AppSession.getAccentColor(context), 80)
                        )
                }
            }

        }

        // These handlers only flip visibility and store nothing in the model, so a rebind
        // collapses the row again.
        bottomArrowImageView.setOnClickListener {
            collapsedReorderLayout.visibility = View.GONE
            expandedReorderLayout.visibility = View.VISIBLE
        }

        topArrowImageView.setOnClickListener {
            collapsedReorderLayout.visibility = View.VISIBLE
            expandedReorderLayout.visibility = View.GONE
        }

        // A fresh layout manager and item adapter are built on each bind, so the expanded list
        // always shows the current order.
        orderDetailsRecyclerView.layoutManager = LinearLayoutManager(context)
        // Requires a non-null order; one without notes is priced without a country.
        orderDetailsRecyclerView.adapter = OrderItemsAdapter(
            context,
            order!!.notes ?: "",
            ReorderUtils.flattenOrderItems(order)
        )

        // TextUtils.isEmpty treats null as empty, so a null customizeOrder also hides the comment
        // block.
        if (!TextUtils.isEmpty(order.customizeOrder)) {
            commentLayout.visibility = View.VISIBLE
            commentTextView.text = order.customizeOrder
        } else {
            commentLayout.visibility = View.GONE
        }

        // An order is handed to the listener only the first time it is clicked
        reorderButton.setOnClickListener {
            // The order comes from the model captured at this bind. Marking it paid on that shared
            // object blocks a second click even after rebinding. The button's look does not change
            // until the row is bound again.
            val orderClicked = reorderItemModel.order!!
            if (orderClicked.paid) return@setOnClickListener
            orderClicked.paid = true
            reorderItemClick.onReorder(orderClicked)
        }

    }

}
