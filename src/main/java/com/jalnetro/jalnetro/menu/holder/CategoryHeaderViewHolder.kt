/*
 * Binds one category header row: BaseMenuViewHolder's bind runs first. This then fills the title,
 * an optional discount badge and an optional availability line, and colours the row with
 * AppSession's session colours.
 */
package com.jalnetro.jalnetro.menu.holder

import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.menu.adapter.MenuItemListener
import com.jalnetro.jalnetro.menu.model.CartItem
import com.jalnetro.jalnetro.util.AppSession

/**
 * Header row for a category. Every read of menuModel.category uses !!, so binding a CartItem with
 * no category throws.
 */
class CategoryHeaderViewHolder(itemView: View) : BaseMenuViewHolder(itemView) {
    private val itemLayout: LinearLayout = itemView.findViewById(R.id.categoryItemLayout)
    private val discountLayout: LinearLayout = itemView.findViewById(R.id.discountLayout)
    private val titleView: TextView = itemView.findViewById(R.id.categoryTitle)
    private val discountView: TextView = itemView.findViewById(R.id.categoryDiscount)
    private val descriptionView: TextView = itemView.findViewById(R.id.categoryDescription)

    override fun bind(menuModel: CartItem, categoryCount: Int, menuItemClick: MenuItemListener) {
        super.bind(menuModel, categoryCount, menuItemClick)

        // The row background uses the session's light primary colour and is set again on every
        // bind.
        itemLayout.setBackgroundColor(AppSession.SessionPrefs.getLightPrimaryColor(itemLayout.context))
        titleView.text = menuModel.category!!.title

        // A null, zero or negative discount hides the badge. A discount of 15 shows "- 15%".
        if (menuModel.category!!.discount != null && menuModel.category!!.discount!! > 0) {
            // Both branches set visibility, so binding a new item never keeps the previous item's
            // badge.
            discountLayout.visibility = View.VISIBLE
            // The badge text is built by plain concatenation, so no locale formatting is applied
            // to the number.
            discountView.text = "- " + menuModel.category!!.discount + "%"
        } else {
            discountLayout.visibility = View.GONE
        }
        // The range line is hidden only when both bounds are empty. If just one bound is set, the
        // other is passed through toString(), so a null bound prints as "null".
        if (TextUtils.isEmpty(menuModel.category!!.availableFrom) && TextUtils.isEmpty(menuModel.category!!.availableTo)) {
            descriptionView.visibility = View.GONE
        } else {
            descriptionView.visibility = View.VISIBLE
            // availableFrom fills the first placeholder of available_between and availableTo the
            // second, so "10:00" and "14:00" appear in that order.
            descriptionView.text = String.format(descriptionView.context.getString(R.string.available_between), menuModel.category!!.availableFrom.toString(), menuModel.category!!.availableTo.toString())
        }

        // The title, discount and range text all share the session's dark primary colour.
        val primaryDarkColor = AppSession.SessionPrefs.getDarkPrimaryColor(titleView.context)
        titleView.setTextColor(primaryDarkColor)
        discountView.setTextColor(primaryDarkColor)
        descriptionView.setTextColor(primaryDarkColor)
    }
}
