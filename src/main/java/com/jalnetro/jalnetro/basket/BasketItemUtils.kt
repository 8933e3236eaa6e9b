/*
 * Turns one basket item into the per-unit values an order line needs: a price rounded to two
 * decimals that includes add-ons and the item's discount, and the selected add-on items as
 * OrderAddon entries. Both functions read only the item and ignore its quantity.
 */
package com.jalnetro.jalnetro.basket

import com.jalnetro.jalnetro.addon.MenuAddOnHelper
import com.jalnetro.jalnetro.request.order.OrderAddon
import com.jalnetro.jalnetro.menu.model.MenuItemModel
import com.jalnetro.jalnetro.menu.display.PriceFormatter
import java.util.Locale

class BasketItemUtils {

    companion object {

        /**
         * This is a per-unit total and is not multiplied by numberOfItemsInBasket. It takes the
         * base price plus MenuAddOnHelper's add-on sum without a size, and applies the discount
         * only when it is positive. Formatting then parsing rounds the result, e.g. 11.256 becomes
         * "11.26" and returns 11.26.
         */
        fun getItemTotal(basketItem: MenuItemModel): Double {
            //  price
            var total = basketItem.price

            //  addons total
            total += MenuAddOnHelper.sumAddOnPrices(basketItem)

            //  price with discount
            if (basketItem.discount > 0) {
                total = PriceFormatter.discountPrice(total, basketItem.discount)
            }

            //  round to 2 decimals, in a locale whose digits and '.' separator toDouble reads
            return String.format(Locale.US, "%.2f", total).toDouble()
        }

        /**
         * Returns null when the item has no add-on groups. Returns an empty list when groups exist
         * but nothing is selected, and both cases end up in OrderItem.addons.
         */
        fun getSelectedAddons(basketItem: MenuItemModel): List<OrderAddon>? {
            //  addons
            val addons = basketItem.addons
            if (addons == null || addons.isEmpty()) {
                return null
            }

            //  allocate and fill the list at once !!
            val data = ArrayList<OrderAddon>()
            for (addon in addons) {
                val addOnItems = addon.addonItems
                if (addOnItems != null && addOnItems.isNotEmpty()) {
                    for (addOnItem in addOnItems) {
                        if (addOnItem.isSelected) {
                            val orderAddon = OrderAddon()
                            orderAddon.addonId = (addOnItem.restaurantMenuAddonItemId)
                            // Each selected add-on item must carry a price; a null price throws
                            // here.
                            orderAddon.price = (addOnItem.price!!)
                            data.add(orderAddon)
                        }
                    }
                }
            }
            return data
        }
    }
}
