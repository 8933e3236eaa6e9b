/*
 * Small helpers over the menu row list. They pick out the category rows, wrap them as parcelable
 * CategoryTileData, and find the first item image under a root path.
 */
package com.jalnetro.jalnetro.menu.display

import android.text.TextUtils
import com.jalnetro.jalnetro.model2.RestaurantMenuItem
import com.jalnetro.jalnetro.menu.model.CartItem
import com.jalnetro.jalnetro.menu.tile.CategoryTileData

class MenuItemFilters {
    companion object Helpers {
        fun filterCategoryItems(restaurantMenuModelList: ArrayList<CartItem>): ArrayList<CartItem> {
            val categoryItems = ArrayList<CartItem>()
            for (menuItem in restaurantMenuModelList) {
                if (CategoryTiles.isCategoryItem(menuItem)) categoryItems.add(menuItem)
            }
            return categoryItems
        }

        fun toCategoryItems(categories: ArrayList<CartItem>): ArrayList<CategoryTileData> {
            val categoryItems = ArrayList<CategoryTileData>()
            for (model in categories) {
                // The CategoryTileData constructor reads the row's category sortOrder with !!, so
                // a row without a category throws here.
                categoryItems.add(CategoryTileData(model))
            }
            return categoryItems
        }

        fun firstImagePath(itemRootPath: String?, menuItems: ArrayList<RestaurantMenuItem>?): String? {
            if (menuItems != null) {
                for (item in menuItems) {
                    // The first item with a non-empty pictureFileName wins. A null list, or a list
                    // with no pictures, returns null.
                    if (!TextUtils.isEmpty(item.pictureFileName)) return itemRootPath + item.pictureFileName
                }
            }
            return null
        }
    }
}
