/*
 * Turns the flat menu list of CartItem rows into category tiles and fills CategoryTile views from
 * them. getTopCategories first calls collectCategoriesWithItems, which picks the rows that
 * isCategoryItem accepts and writes each category's row index into its sortOrder. It then keeps up
 * to the first four of those categories, and only the ones with a non-empty subtitle.
 * bindCategoryTile and showSeeAllCategories fill a tile from one CategoryModel, or turn a tile
 * into the "see all" tile.
 */
package com.jalnetro.jalnetro.menu.display

import android.text.TextUtils
import android.view.View
import com.jalnetro.jalnetro.menu.model.CartItem
import com.jalnetro.jalnetro.menu.model.CategoryModel
import com.jalnetro.jalnetro.view.CategoryTile

class CategoryTiles {
    companion object Helpers {
        /**
         * Returns null when the menu has fewer than two categories, or when none of the first four
         * has a subtitle. Example: six categories where only the second and fourth have subtitles
         * give a list of those two, in menu order.
         */
        fun getTopCategories(restaurantMenuModelList: ArrayList<CartItem>): ArrayList<CategoryModel>? {
            val categoriesForDisplay = ArrayList<CategoryModel>()
            val models = collectCategoriesWithItems(restaurantMenuModelList)
            if (models.size > 1) {
                // At most the first four categories, keeping only those that have an image
                var maxCategoriesToDisplay = 4
                if (models.size <= maxCategoriesToDisplay) maxCategoriesToDisplay = models.size
                for (i in 0 until maxCategoriesToDisplay) {
                    val model = models[i]
                    if (!TextUtils.isEmpty(model.subtitle)) {
                        categoriesForDisplay.add(model)
                    }
                }
                if (categoriesForDisplay.size > 0) return categoriesForDisplay
            }
            return null
        }

        private fun collectCategoriesWithItems(restaurantMenuModelList: ArrayList<CartItem>): ArrayList<CategoryModel> {
            val categoryIds = ArrayList<CategoryModel>()
            for (i in restaurantMenuModelList.indices) {
                val menuItem = restaurantMenuModelList[i]
                if (isCategoryItem(menuItem)) {
                    val category = menuItem.category
                    if (category != null) {
                        // Remember the category's position in the menu list
                        category.sortOrder = i
                        categoryIds.add(category)
                    }
                }
            }
            return categoryIds
        }

        /**
         * The subtitle is used as the image path; the note is passed along with it to loadImage.
         */
        fun bindCategoryTile(categoryTile: CategoryTile, categoryTileData: CategoryModel) {
            categoryTile.visibility = View.VISIBLE
            val categoryName = categoryTileData.title
            if (categoryName != null) {
                categoryTile.setCategoryName(categoryName)
            }
            val imagePath = categoryTileData.subtitle
            if (imagePath != null) {
                val note = categoryTileData.note
                categoryTile.loadImage(imagePath, note)
            }
            val availableFrom = categoryTileData.availableFrom
            // The description is set only when both ends are non-empty, giving text such as "from
            // - to". Otherwise the tile keeps whatever description it already had.
            if (!TextUtils.isEmpty(availableFrom) && !TextUtils.isEmpty(categoryTileData.availableTo)) {
                categoryTile.setCategoryDescription(availableFrom + " - " + categoryTileData.availableTo)
            }
        }

        fun showSeeAllCategories(
            categoryTile: CategoryTile,
            seeAllCategories: Int
        ) {
            categoryTile.visibility = View.VISIBLE
            categoryTile.setSeeAllCategoriesTitle(seeAllCategories)
            categoryTile.hideShadow()
        }

        /**
         * Rows of kind 1 count as category rows, and MenuItemFilters.filterCategoryItems uses the
         * same test.
         */
        fun isCategoryItem(menuItem: CartItem): Boolean {
            return menuItem.kind == 1
        }
    }
}
