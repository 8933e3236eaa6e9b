/*
 * Callback that receives the CategoryTileData of a tapped category.
 */
package com.jalnetro.jalnetro.menu.category

import com.jalnetro.jalnetro.menu.tile.CategoryTileData

interface CategoryClickListener {
    fun onCategoryClick(category: CategoryTileData)
}
