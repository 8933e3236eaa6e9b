/*
 * Binds a menu row without a picture. After the inherited read-more binding it sets click
 * handling, title, prices and discount, in the same order as the image row.
 */
package com.jalnetro.jalnetro.menu.holder

import android.view.View
import com.jalnetro.jalnetro.menu.adapter.MenuItemListener
import com.jalnetro.jalnetro.menu.model.CartItem

class PlainItemViewHolder(itemView: View) : ReadMoreItemViewHolder(itemView) {

    override fun bind(menuModel: CartItem,
            categoryCount: Int,
            menuItemClick: MenuItemListener) {
        super.bind(menuModel, categoryCount, menuItemClick)

        // Throws if the cart entry carries no menu item.
        val menuItem = menuModel.item!!

        bindClickListener(menuItem)
        bindTitle(nameView, menuModel)
        bindPrices(menuItem)
        bindDiscount(menuItem)
    }
}
