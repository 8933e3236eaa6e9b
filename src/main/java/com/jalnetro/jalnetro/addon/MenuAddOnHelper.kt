/*
 * Totals the prices of selected add-on items for a menu item, and fills a menu item's add-ons from
 * its category when it has none of its own. Both totals skip add-on groups flagged isPriceLevelOne
 * and items not selected. The typed total prices each item through AddOnPriceCalculator, which
 * also rewrites each selected item's stored price. The plain total reads the stored price as it
 * stands.
 */
package com.jalnetro.jalnetro.addon

import com.google.gson.Gson
import com.jalnetro.jalnetro.menu.model.MenuItemModel
import com.jalnetro.jalnetro.model2.MenuAddon
import com.jalnetro.jalnetro.model2.MenuCategory
import com.jalnetro.jalnetro.model2.RestaurantMenuItem
import java.util.ArrayList

class MenuAddOnHelper {

    companion object {
        fun sumAddOnPricesForType(priceType: Int, menuItem: MenuItemModel): Double {
            var addOnTotal = 0.0

            for (addOn in menuItem.addons ?: emptyList()) {
                if (addOn.isPriceLevelOne) {
                    continue
                }

                for (addOnItem in addOn.addonItems ?: emptyList()) {
                    if (addOnItem.isSelected == true) {
                        // Example: two selected items whose priceLevel2 values are 1.5 and 2.0
                        // give 3.5 for priceType 2.
                        val price = AddOnPriceCalculator.getAddOnPrice(priceType, addOn, addOnItem)

                        if (price != null) {
                            addOnTotal += price
                        }
                    }
                }
            }

            return addOnTotal
        }

        fun sumAddOnPrices(menuItem: MenuItemModel): Double {
            var addOnTotal = 0.0

            for (addOn in menuItem.addons ?: emptyList()) {
                if (addOn.isPriceLevelOne) {
                    continue
                }

                for (addOnItem in addOn.addonItems ?: emptyList()) {
                    if (addOnItem.isSelected == true) {
                        // Reads whatever price is stored, which may already hold a level price
                        // written by the calculator.
                        val price = addOnItem.price

                        if (price != null) {
                            addOnTotal += price
                        }
                    }
                }
            }

            return addOnTotal
        }

        /**
         * When menu item hasOwnAddOns is true, return the addOns of the menu item.
         * When hasOwnAddons is false, fill the menu item's addOns with copies of the category's addOns.
         */
        fun buildMenuAddOns(menuItem: RestaurantMenuItem, categoryModel: MenuCategory): ArrayList<MenuAddon>? {
            if (!menuItem.hasOwnAddons!!) {
                // Each call replaces the list with fresh copies, so selections made on the
                // previous copies are dropped.
                menuItem.addons = ArrayList()

                for (addOn in categoryModel.menuAddons ?: emptyList()) {
                    // copy the addOns, so the original ones aren't changed
                    val addOnJson = Gson().toJson(addOn, MenuAddon::class.java)
                    val copiedAddOn = Gson().fromJson(addOnJson, MenuAddon::class.java)
                    menuItem.addons!!.add(copiedAddOn)
                }
            }
            return menuItem.addons
        }
    }
}
