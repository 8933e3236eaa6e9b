/*
 * Base view holder for menu rows; bind stores the click listener that subclass click handlers
 * read, so it must run before any click.
 */
package com.jalnetro.jalnetro.menu.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jalnetro.jalnetro.menu.adapter.MenuItemListener
import com.jalnetro.jalnetro.menu.model.CartItem

abstract class BaseMenuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    protected lateinit var menuItemClick: MenuItemListener

    open fun bind(menuModel: CartItem, categoryCount: Int, menuItemClick: MenuItemListener) {
        this.menuItemClick = menuItemClick
    }

}
