/*
 * Builds the display price text for one menu item. formatPrice can discount the item's price
 * fields in place first, then buildPriceInfo collects price levels from the item's first add-on
 * flagged isPriceLevelOne. With no levels the base price is formatted. With more than three active
 * non-zero levels, or a non-empty pictureFileName, the text is "from" plus the price of the level
 * with the lowest orderBy; otherwise the active level prices are joined with " / ". Callers that
 * pass a discount should pass a copy, because the item is changed.
 */
package com.jalnetro.jalnetro.menu.display

import android.content.Context
import android.text.TextUtils
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.basket.BasketPricing
import com.jalnetro.jalnetro.model2.MenuAddon
import com.jalnetro.jalnetro.model2.RestaurantMenuItem
import com.jalnetro.jalnetro.menu.sorting.model.PriceLevelGroup
import com.jalnetro.jalnetro.menu.sorting.model.PriceLevelModel
import com.jalnetro.jalnetro.util.Localization

class PriceFormatter {
    companion object Helpers {
        fun formatPrice(context: Context, menuItem: RestaurantMenuItem, countryCode: String, discount: Int?): String {
            // A null or non-positive discount skips this step and leaves the item unchanged.
            if (discount != null && discount > 0) applyDiscountToPrices(menuItem, discount)
            val group = buildPriceInfo(menuItem)
            if (group.levels == null || group.levels!!.isEmpty()) {
                return Localization.formatPrice(group.price, countryCode, false)
            }
            // hasTitle checks pictureFileName, so any item with a picture gets the range form
            // whatever its level count.
            return if (hasMoreThanThreePrices(group) || hasTitle(menuItem)) {
                formatPriceRange(context, group, countryCode)
            } else {
                formatPriceList(group, countryCode)
            }
        }

        private fun applyDiscountToPrices(item: RestaurantMenuItem, discount: Int) {
            item.price = discountPrice(item.price, discount)
            item.priceLevel1 = discountPrice(item.priceLevel1, discount)
            item.priceLevel2 = discountPrice(item.priceLevel2, discount)
            item.priceLevel3 = discountPrice(item.priceLevel3, discount)
            item.priceLevel4 = discountPrice(item.priceLevel4, discount)
            item.priceLevel5 = discountPrice(item.priceLevel5, discount)
        }

        fun discountPrice(price: Double, discount: Int): Double {
            // Example: 12.50 with a discount of 20 gives 12.50 * 80 / 100 = 10.0, which is then
            // rounded to cents. A discount of 100 gives 0.
            return BasketPricing.roundToCents(price * (100 - discount) / 100)
        }

        private fun hasTitle(item: RestaurantMenuItem): Boolean {
            return !TextUtils.isEmpty(item.pictureFileName)
        }

        private fun formatPriceRange(
            context: Context,
            group: PriceLevelGroup,
            countryCode: String
        ): String {
            val priceLevels = group.levels!!
            // The levels are sorted by orderBy in place, so "from" shows the first level's price,
            // which is not necessarily the lowest price.
            priceLevels.sortWith(Comparator { o1, o2 -> Integer.compare(o1.orderBy, o2.orderBy) })
            val priceStr = StringBuilder()
            priceStr.append(context.getString(R.string.from)).append(" ")
            priceStr.append(Localization.formatPrice(priceLevels[0].price, countryCode, false))
            return priceStr.toString()
        }

        private fun formatPriceList(group: PriceLevelGroup, countryCode: String): String {
            val priceStr = StringBuilder()
            val priceLevels = group.levels!!
            priceLevels.sortWith(Comparator { o1, o2 -> Integer.compare(o1.orderBy, o2.orderBy) })
            for (priceLevel in priceLevels) {
                if (priceLevel.isActive) {
                    // The separator goes in only after the first entry. Example: levels priced 5
                    // and 7.5 give the two formatted prices joined as "a / b".
                    if (!TextUtils.isEmpty(priceStr)) priceStr.append(" / ")
                    priceStr.append(Localization.formatPrice(priceLevel.price, countryCode, false))
                }
            }
            return priceStr.toString()
        }

        fun buildPriceInfo(menuItem: RestaurantMenuItem): PriceLevelGroup {
            val group = PriceLevelGroup()
            group.price = menuItem.price
            group.levels = buildPriceLevels(menuItem)
            return group
        }

        /**
         * Returns an empty list when the item has no isPriceLevelOne add-on, or that add-on has no
         * addonItems. formatPrice then falls back to the base price.
         */
        private fun buildPriceLevels(item: RestaurantMenuItem): ArrayList<PriceLevelModel> {
            val priceLevels = ArrayList<PriceLevelModel>()
            val defaultOption: MenuAddon? = findDefaultOption(item)
            if (defaultOption != null &&
                defaultOption.addonItems != null && defaultOption.addonItems!!.isNotEmpty()
            ) {
                addPriceLevels(priceLevels, defaultOption, item)
            }
            return priceLevels
        }

        private fun findDefaultOption(item: RestaurantMenuItem): MenuAddon? {
            val addons = item.addons
            if (addons != null) {
                for (option in addons) {
                    if (option.isPriceLevelOne) return option
                }
            }
            return null
        }

        private fun addPriceLevels(
            priceLevels: ArrayList<PriceLevelModel>,
            option: MenuAddon,
            item: RestaurantMenuItem
        ) {
            // Up to five price levels, each mapped to the item's matching price field
            for (i in 0..4) {
                // Only the first five addonItems are read, and inactive ones add no level.
                if (option.addonItems!!.size > i) {
                    if (option.addonItems!![i].isActive) {
                        // orderBy must be non-null here. Values 1 to 5 select priceLevel1 to
                        // priceLevel5, and any other value falls back to the base price; for
                        // example, orderBy 3 takes priceLevel3.
                        val orderBy = option.addonItems!![i].orderBy!!
                        var price = 0.0
                        when (orderBy - 1) {
                            0 -> price = item.priceLevel1
                            1 -> price = item.priceLevel2
                            2 -> price = item.priceLevel3
                            3 -> price = item.priceLevel4
                            4 -> price = item.priceLevel5
                            else -> price = item.price
                        }
                        // The resolved price is written back onto the add-on item, so this also
                        // changes the menu item's add-on data.
                        option.addonItems!![i].price = price
                        priceLevels.add(
                            PriceLevelModel(orderBy, price, option.addonItems!![i].isActive)
                        )
                    }
                }
            }
        }

        private fun hasMoreThanThreePrices(group: PriceLevelGroup): Boolean {
            val count: Int
            val priceLevels = group.levels
            if (priceLevels == null || priceLevels.isEmpty()) return false
            // Zero prices don't count. Example: four active levels with one priced 0 count as 3,
            // which returns false and leads to the " / " list form.
            count = priceLevels.count { priceLevel -> isActivePrice(priceLevel) }
            return count > 3
        }

        private fun isActivePrice(priceLevel: PriceLevelModel): Boolean {
            return priceLevel.isActive && priceLevel.price != 0.0
        }
    }
}
