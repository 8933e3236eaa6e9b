/*
 * Converts one MenuCategory's active RestaurantMenuItems into CartItem rows and appends them to a
 * list the caller owns. Each row gets its add-ons, a formatted price, image and thumbnail URLs,
 * and a discounted price text when the category has a discount. After the loop, the last row added
 * is flagged as the end of its category. The other helpers classify row kinds and give text length
 * limits.
 */
package com.jalnetro.jalnetro.menu.display

import android.content.Context
import android.text.TextUtils
import com.jalnetro.jalnetro.addon.MenuAddOnHelper
import com.jalnetro.jalnetro.model2.MenuCategory
import com.jalnetro.jalnetro.model2.RestaurantMenuItem
import com.jalnetro.jalnetro.menu.model.CartItem

class MenuItemBuilder {
    companion object Helpers {
        /**
         * Returns true if at least one active item was appended. Inactive items are skipped, and a
         * null menuItems list throws at the !!.
         */
        fun buildMenuItems(
            context: Context,
            categoryModel: MenuCategory,
            countryCode: String,
            restaurantMenuModelList: ArrayList<CartItem>
        ): Boolean {
            var hasItem = false
            for (menuItem in categoryModel.menuItems!!) {
                if (menuItem.active) {
                    val menuAddOns = MenuAddOnHelper.buildMenuAddOns(menuItem, categoryModel)
                    // A null discount leaves menuItem untouched here, so this is the undiscounted
                    // price.
                    val formattedPrice: String = PriceFormatter.formatPrice(context, menuItem, countryCode, null)
                    val imageUrl = resolveImageUrl(menuItem, categoryModel)
                    val thumbnailUrl = resolveThumbnailUrl(menuItem, categoryModel)
                    val cartItem = CartItem(
                        categoryModel,
                        menuItem,
                        menuAddOns,
                        formattedPrice,
                        imageUrl,
                        thumbnailUrl,
                        false
                    )
                    val categoryDiscount: Int = categoryModel.discount
                    if (cartItem.item != null) {
                        val item = cartItem.item
                        val discountedPrice: String? =
                            if (categoryDiscount > 0) PriceFormatter.formatPrice(context, menuItem.copy(), countryCode, categoryDiscount) else null
                        item?.discountPrice = discountedPrice
                    }
                    restaurantMenuModelList.add(cartItem)
                    hasItem = true
                }
            }
            if (hasItem) {
                // Flag the last added item as the end of its category
                val item = restaurantMenuModelList[restaurantMenuModelList.size - 1].item
                item?.lastInCategory = true
            }
            return hasItem
        }

        /**
         * Path under itemRootPath; resolveThumbnailUrl uses thumbnailsRootPath instead. Both are
         * null without a pictureFileName.
         */
        fun resolveImageUrl(menuItem: RestaurantMenuItem, categoryModel: MenuCategory): String? {
            return if (!TextUtils.isEmpty(menuItem.pictureFileName)) categoryModel.itemRootPath + menuItem.pictureFileName else null
        }

        fun resolveThumbnailUrl(menuItem: RestaurantMenuItem, categoryModel: MenuCategory): String? {
            return if (!TextUtils.isEmpty(menuItem.pictureFileName)) categoryModel.thumbnailsRootPath + menuItem.pictureFileName else null
        }

        fun isOptionItem(item: CartItem): Boolean {
            // Kinds 2, 3 and 4 are treated as option rows, and kind 1 as a category row (see
            // CategoryTiles.isCategoryItem).
            return item.kind == 2 || item.kind == 3 || item.kind == 4
        }

        /**
         * The text length limit of a row kind: kind 3 gives 70; 2 and any other kind give 100.
         */
        fun maxTextLength(kind: Int): Int {
            return when (kind) {
                2 -> 100
                3 -> 70
                else -> 100
            }
        }
    }
}
