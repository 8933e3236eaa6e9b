/*
 * Binds a text-only menu row whose name goes into its own text view, then wires click handling,
 * prices and discount through inherited helpers.
 */
package com.jalnetro.jalnetro.menu.holder

import android.view.View
import android.widget.TextView
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.menu.adapter.MenuItemListener
import com.jalnetro.jalnetro.menu.model.CartItem

class MenuItemNameViewHolder(itemView: View) : MenuItemViewHolder(itemView) {

    private val nameView: TextView = itemView.findViewById(R.id.menuItemNameTextView)

    override fun bind(menuModel: CartItem,
            categoryCount: Int,
            menuItemClick: MenuItemListener) {
        super.bind(menuModel, categoryCount, menuItemClick)

        val menuItem = menuModel.item

        // Throws if the cart entry has no menu item.
        bindClickListener(menuItem!!)

        val title = menuItem!!.title
        // A null title leaves the text view's current text unchanged.
        if (title != null) {
            nameView.text = title
        }
        bindPrices(menuItem)
        bindDiscount(menuItem)
    }
}
