/*
 * Sorts a menu tree in place by each node's orderBy value, ascending: the categories, each
 * category's menu items, each item's addons, each category's own addons, and every addon's addon
 * items. Null child lists are skipped, and ties keep their current order because the list sort is
 * stable.
 */
package com.jalnetro.jalnetro.menu.display

import com.jalnetro.jalnetro.model2.MenuAddon
import com.jalnetro.jalnetro.model2.MenuAddonItem
import com.jalnetro.jalnetro.model2.MenuCategory

class MenuSorter {
    companion object Sorter {
        fun sortCategories(categories: ArrayList<MenuCategory>) {
            // sort categories
            categories.sortWith(compareBy { it.orderBy })
            for (menuCategory in categories) {
                menuCategory.menuItems?.let { arrMenuItems ->
                    arrMenuItems.sortWith(compareBy { it.orderBy })
                    for (menuItem in arrMenuItems) {
                        menuItem.addons?.let { sortItems(it) }
                    }
                }
                menuCategory.menuAddons?.let { sortItems(it) }
            }
        }

        /**
         * Shared by item-level and category-level addons: sorts the addons first, then the items
         * inside each one.
         */
        private fun sortItems(arrMenuAddons: ArrayList<MenuAddon>) {
            val arrAddons = arrMenuAddons
            arrAddons.sortWith(compareBy { it.orderBy })
            for (menuAddon in arrAddons) {
                menuAddon.addonItems?.let { sortAddons(it as ArrayList<MenuAddonItem>) }
            }
        }

        private fun sortAddons(arrAddonItems: ArrayList<MenuAddonItem>) {
            arrAddonItems.sortWith(compareBy { it.orderBy })
        }
    }
}
