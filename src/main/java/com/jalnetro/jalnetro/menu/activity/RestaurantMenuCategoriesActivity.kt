/*
 * Adds a category picker on top of the base menu screen. The picker is a vertical list of category
 * tiles inside an overlay; subclasses open it with a selected category, and it closes on a tile
 * tap or a tap on the overlay itself. Choosing a tile jumps the menu list to the tile's
 * categoryId, which is used directly as a list position. Selection state lives in each tile's
 * featured flag, and subclasses must fill categories before calling initCategoryAdapter.
 */
package com.jalnetro.jalnetro.menu.activity

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.menu.category.CategoryClickListener
import com.jalnetro.jalnetro.menu.category.adapter.CategoryAdapter
import com.jalnetro.jalnetro.menu.tile.CategoryTileData
import com.jalnetro.jalnetro.util.AppSession
import com.jalnetro.jalnetro.view.DiscountDrawables

abstract class RestaurantMenuCategoriesActivity : RestaurantMenuBaseActivity(), CategoryClickListener {
    private lateinit var selectedCategoryLabel: TextView
    private lateinit var menuCategoriesArrowImageView: ImageView
    private lateinit var menuCategoryLabel: TextView
    protected lateinit var categories: ArrayList<CategoryTileData>
    private var categoryAdapter: CategoryAdapter? = null
    private lateinit var categoryLayoutManager: LinearLayoutManager
    private lateinit var categoriesRecyclerView: RecyclerView
    protected lateinit var restaurantCategories: LinearLayout

    override fun bindViews() {
        // Base binding runs first so the shared fields and the menu layout manager exist before
        // the category views are set up.
        super.bindViews()

        selectedCategoryLabel = findViewById(R.id.selectedCategoryLabel)
        restaurantCategories = findViewById(R.id.restaurantCategories)
        menuCategoryLabel = findViewById(R.id.menuCategoryLabel)
        menuCategoriesArrowImageView = findViewById(R.id.menuCategoriesArrowImageView)
        categoriesRecyclerView = findViewById(R.id.categoriesRecyclerView)
        categoryLayoutManager = LinearLayoutManager(this)
        categoriesRecyclerView.layoutManager = categoryLayoutManager
    }

    protected fun initCategoryAdapter() {
        // Reads categories, which must already be assigned, or the lateinit access throws.
        categoryAdapter = CategoryAdapter(this, this, categories)
        categoriesRecyclerView.adapter = categoryAdapter!!
    }

    /**
     * Final, so subclasses cannot change the category header theming; the base version does
     * nothing.
     */
    final override fun applyTheme() {
        super.applyTheme()
        val primaryColor = AppSession.getPrimaryColor(this)
        selectedCategoryLabel.setTextColor(AppSession.getLightPrimaryColor(this))
        menuCategoryLabel.setTextColor(primaryColor)
        menuCategoriesArrowImageView.setImageDrawable(
            DiscountDrawables.createTintedDrawable(
                this,
                R.drawable.ic_caret_top_solid,
                primaryColor
            )
        )
    }

    override fun setListeners() {
        super.setListeners()
        // A tap anywhere on the overlay dismisses it.
        restaurantCategories.setOnClickListener { hideCategories() }
    }

    protected fun hideCategories() {
        restaurantCategories.visibility = View.GONE
    }

    final override fun onCategoryClick(category: CategoryTileData) {
        // categoryId doubles as the menu list position, so ids must line up with rows of the menu
        // adapter.
        scrollToPosition(category.categoryId)
        hideCategories()
    }

    /**
     * Marks only the tile with a matching id as featured and shows its name. Example: with ids 0,
     * 1, 2 and selection 1, only tile 1 is featured. With -1 no tile matches and the label is
     * cleared, while any other unknown id unfeatures every tile but keeps the previous label text.
     */
    private fun onCountChanged(selectedCategoryId: Int) {
        for (category in categories) {
            if (category.categoryId == selectedCategoryId) {
                category.featured = true
                selectedCategoryLabel.text = category.categoryName
            } else {
                category.featured = false
            }
        }
        if (selectedCategoryId == -1) selectedCategoryLabel.text = ""

        // Skipped when initCategoryAdapter has not run yet; the flags are still updated.
        categoryAdapter?.notifyDataSetChanged()
    }

    private fun showCategoryList(earliestUnorderedCategoryId: Int) {
        onCountChanged(earliestUnorderedCategoryId)
        // Selection is updated before the overlay appears, so it opens already showing the current
        // category.
        restaurantCategories.visibility = View.VISIBLE
    }

    protected fun showCategories(earliestUnorderedCategoryId: Int) {
        showCategoryList(earliestUnorderedCategoryId)
    }

    companion object RestaurantMenuActivityCompanion
}
