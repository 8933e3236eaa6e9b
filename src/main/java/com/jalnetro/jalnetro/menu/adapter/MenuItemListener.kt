/*
 * Callbacks from menu rows for a selected item and a changed count.
 */
package com.jalnetro.jalnetro.menu.adapter

import com.jalnetro.jalnetro.menu.model.MenuItemModel

interface MenuItemListener {
    fun onItemSelected(item: MenuItemModel)
    fun onCountChanged(count: Int)
}
