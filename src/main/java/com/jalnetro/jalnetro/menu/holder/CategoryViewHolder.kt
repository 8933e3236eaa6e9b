/*
 * Binds a menu row that shows up to four category tiles, or a fallback background image when the
 * row's item list is null or empty. bind picks one of the two layouts, fills the tiles through
 * CategoryTiles and, for two- or four-entry lists, turns the final tile into a see-all entry. Tile
 * clicks go to the listener stored by the base class. Both layouts end with the same special-offer
 * banner, filled from the row's venue.
 */
package com.jalnetro.jalnetro.menu.holder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.model2.SpecialOffer
import com.jalnetro.jalnetro.menu.adapter.MenuItemListener
import com.jalnetro.jalnetro.menu.model.CartItem
import com.jalnetro.jalnetro.menu.display.CategoryTiles
import com.jalnetro.jalnetro.util.AppSession
import com.jalnetro.jalnetro.util.Localization
import com.jalnetro.jalnetro.view.CategoryTile

class CategoryViewHolder(itemView: View) : BaseMenuViewHolder(itemView) {

    /**
     * Each lookup is forced non-null, so a layout missing any of these ids throws when the holder
     * is created.
     */
    private val firstCategoryTile = itemView.findViewById<CategoryTile>(R.id.firstCategoryTile)!!
    private val secondCategoryTile = itemView.findViewById<CategoryTile>(R.id.secondCategoryTile)!!
    private val thirdCategoryTile = itemView.findViewById<CategoryTile>(R.id.thirdCategoryTile)!!
    private val fourthCategoryTile = itemView.findViewById<CategoryTile>(R.id.fourthCategoryTile)!!
    private val categoryTileLayout = itemView.findViewById<LinearLayout>(R.id.categoryTileLayout)!!
    private val categoryTileSpecialOffer = itemView.findViewById<TextView>(R.id.categoryTileSpecialOffer)!!
    private val noTilesLayout = itemView.findViewById<ConstraintLayout>(R.id.noTilesLayout)!!
    private val noTilesBackgroundImage = itemView.findViewById<ImageView>(R.id.noTilesBackgroundImage)!!
    private val noTileSpecialOffer = itemView.findViewById<TextView>(R.id.noTileSpecialOffer)!!

    override fun bind(menuModel: CartItem, categoryCount: Int, menuItemClick: MenuItemListener) {
        super.bind(menuModel, categoryCount, menuItemClick)

        val context = categoryTileLayout.context
        val categoryTiles = menuModel.items

        // A null list is treated like an empty one: the tile layout is removed with GONE and the
        // fallback layout is shown instead.
        if (categoryTiles.isNullOrEmpty()) {
            noTilesLayout.visibility = View.VISIBLE
            categoryTileLayout.visibility = View.GONE
            // The background image URL is read from session preferences on every bind and
            // cross-faded into the fallback image view.
            Glide.with(context)
                .load(AppSession.SessionPrefs.getStringPref(context, "background_image_url_key", ""))
                .transition(withCrossFade())
                .into(noTilesBackgroundImage)

            bindSpecialOffer(context, menuModel, noTileSpecialOffer)
        } else {
            noTilesLayout.visibility = View.GONE
            categoryTileLayout.visibility = View.VISIBLE

            // the last tile is not bound here; it is handled after the loop
            for (i in 0 until (categoryTiles.size - 1)) {
                val categoryTile = categoryTiles[i]

                // Indices above 3 match no branch, so at most four entries reach a tile; both
                // whens key on the same index, binding content first and then the click.
                when (i) {
                    0 -> { CategoryTiles.bindCategoryTile(firstCategoryTile, categoryTile) }
                    1 -> { CategoryTiles.bindCategoryTile(secondCategoryTile, categoryTile) }
                    2 -> { CategoryTiles.bindCategoryTile(thirdCategoryTile, categoryTile) }
                    3 -> { CategoryTiles.bindCategoryTile(fourthCategoryTile, categoryTile) }
                }

                when (i) {
                    0 -> bindTileClick(firstCategoryTile, categoryTile.sortOrder)
                    1 -> bindTileClick(secondCategoryTile, categoryTile.sortOrder)
                    2 -> bindTileClick(thirdCategoryTile, categoryTile.sortOrder)
                    3 -> bindTileClick(fourthCategoryTile, categoryTile.sortOrder)
                }
            }

            // Size minus one picks the see-all tile: with two entries the first is bound in the
            // loop and the second tile becomes see-all; with four entries the first three are
            // bound and the fourth becomes see-all, showing categoryCount.
            when (categoryTiles.size - 1) {
                1 -> {
                    CategoryTiles.showSeeAllCategories(secondCategoryTile, categoryCount)
                }
                3 -> {
                    CategoryTiles.showSeeAllCategories(fourthCategoryTile, categoryCount)
                }
            }

            // See-all tiles pass -1 to onCountChanged instead of a category sortOrder.
            when (categoryTiles.size - 1) {
                1 -> bindTileClick(secondCategoryTile, -1)
                3 -> bindTileClick(fourthCategoryTile, -1)
            }

            bindSpecialOffer(context, menuModel, categoryTileSpecialOffer)
        }
    }

    private fun bindSpecialOffer(context: Context, menuModel: CartItem, specialOffer: TextView) {
        val venue = menuModel.venue

        // check for venue and show special offers
        if (venue != null) {
            specialOffer.visibility = View.VISIBLE
            specialOffer.setBackgroundColor(AppSession.SessionPrefs.getPrimaryColor(context))

            // Any offer type other than 2 yields empty text while the banner stays visible with
            // its primary-color background.
            specialOffer.text = getSpecialOfferText(context, venue, menuModel.label)
        } else {
            specialOffer.visibility = View.GONE
        }
    }

    private fun getSpecialOfferText(context: Context, venue: SpecialOffer, label: String?): String {
        return when (venue.offerTypeId) {
            // For type 2 the label must be non-null, or the !! throws.
            2 -> formatSpecialOfferText(context, venue, label!!)
            else -> ""
        }
    }

    private fun formatSpecialOfferText(context: Context, venue: SpecialOffer, label: String): String {
        // The string resource is the template, filled with the discount percent and the minimum
        // amount formatted by Localization.formatPrice with the label; a null percent or amount
        // throws.
        return String.format(
            context.getString(R.string.special_offer_menu_label),
            venue.discountPercent!!,
            Localization.formatPrice(
                venue.minimumAmount!!,
                label,
                true
            )
        )
    }

    private fun bindTileClick(categoryTile: CategoryTile, sortOrder: Int) {
        // The lambda reads menuItemClick at click time, so it uses whatever listener the latest
        // bind stored; each call replaces the listener from a previous bind of this recycled view.
        categoryTile.setOnClickListener { menuItemClick.onCountChanged(sortOrder) }
    }
}
