/*
 * Resolves an add-on item's price for a numbered price level and stores that price back into the
 * item's own price field before returning it.
 */
package com.jalnetro.jalnetro.addon

import com.jalnetro.jalnetro.model2.MenuAddon
import com.jalnetro.jalnetro.model2.MenuAddonItem

class AddOnPriceCalculator {
    companion object {
        fun getAddOnPrice(priceType: Int, addOn: MenuAddon, addOnItem: MenuAddonItem?): Double? {
            if (addOnItem != null && addOnItem.isActive && !addOn.isPriceLevelOne) {
                // Type 0 keeps the stored price, types 1 to 5 pick that level, and any other type
                // or a missing level stores 0.0.
                addOnItem.price = (when (priceType) {
                    0 -> addOnItem.price
                    1 -> addOnItem.priceLevel1
                    2 -> addOnItem.priceLevel2
                    3 -> addOnItem.priceLevel3
                    4 -> addOnItem.priceLevel4
                    5 -> addOnItem.priceLevel5
                    else -> null
                }) ?: 0.0
            }
            return addOnItem!!.price
        }
    }
}
