/*
 * Declares the basket operations: clearing, adding an item, and editing an item.
 */
package com.jalnetro.jalnetro.basket

import com.jalnetro.jalnetro.menu.model.MenuItemModel

interface BasketActions {

    fun clear()

    fun add(item: MenuItemModel)

    fun editItem(item: MenuItemModel)
}
