package com.jalnetro.jalnetro.menu.category

import com.jalnetro.jalnetro.menu.category.adapter.model.CategoryAdapterModel

/**
 * Called with the tapped category's model.
 */
interface CategoryClickListener {
    fun onCategoryClick(category: CategoryAdapterModel)
}
