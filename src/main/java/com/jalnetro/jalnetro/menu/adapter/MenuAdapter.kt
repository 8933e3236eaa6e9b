/*
 * Shows a flat list of CartItem in a RecyclerView, where each item's kind picks the row layout and
 * view holder. Through ItemCallback it also drives a sticky category header:
 * getHeaderPositionForItem finds the category row at or above a position, bindView fills the
 * header view for that row, and getItemSpan picks the header layout. stickyPosition is the shared
 * state here: getHeaderPositionForItem writes it and getCount returns it. setItems swaps in a new
 * list and rebinds every row.
 */
package com.jalnetro.jalnetro.menu.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.menu.holder.BaseMenuViewHolder
import com.jalnetro.jalnetro.menu.holder.CategoryViewHolder
import com.jalnetro.jalnetro.menu.holder.CategoryHeaderViewHolder
import com.jalnetro.jalnetro.menu.holder.ImageItemViewHolder
import com.jalnetro.jalnetro.menu.holder.MenuItemNameViewHolder
import com.jalnetro.jalnetro.menu.holder.PlaceholderViewHolder
import com.jalnetro.jalnetro.menu.holder.PlainItemViewHolder
import com.jalnetro.jalnetro.menu.model.CartItem
import com.jalnetro.jalnetro.menu.display.CategoryTiles
import com.jalnetro.jalnetro.util.AppSession
import com.jalnetro.jalnetro.view.DiscountDrawables
import com.jalnetro.jalnetro.view.list.ItemCallback

class MenuAdapter(private val context: Context,
                  private val listener: MenuItemListener,
                  private val spanCount: Int, private var items: ArrayList<CartItem>)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ItemCallback {

    private var stickyPosition = -1
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holder: BaseMenuViewHolder?
        // viewType is the item's kind
        when (viewType) {
            // Kinds map to layouts: 0 category tiles, 2 plain item, 3 item with image, 4 name-only
            // item, 13 empty placeholder. Every other kind becomes a category header.
            2 -> holder = PlainItemViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.restaurant_menu_item_layout, parent, false))
            3 -> holder = ImageItemViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.restaurant_media_menu_item_layout, parent, false))
            4 -> holder = MenuItemNameViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.restaurant_small_menu_item_layout, parent, false))
            0 -> holder = CategoryViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.category_tiles_layout, parent, false))
            13 ->
                // Create a dummy viewHolder
                holder = PlaceholderViewHolder(LayoutInflater.
                from(context).inflate(R.layout.empty_view_holder,
                        parent, false))
            else -> holder = CategoryHeaderViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.restaurant_category_layout, parent, false))
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates BaseMenuViewHolder subclasses.
        val viewHolder = holder as BaseMenuViewHolder
        val cartItem = items[position]
        viewHolder.bind(cartItem, spanCount, listener)
    }

    /**
     * Returns -1 for positions before the first category row; otherwise it walks back to the
     * nearest category row. Example: with category rows at 1 and 5, position 0 gives -1 and
     * position 7 checks 7, 6, 5 and returns 5. The walk always stops by the first category row at
     * the latest, so it never runs past index 0 without a match. The result is also kept in
     * stickyPosition.
     */
    override fun getHeaderPositionForItem(position: Int): Int {
        var firstNonTableItem = -1
        val n = items.size
        // Find the first category position
        for (i in 0 until n) {
            if (isItemEnabled(i)) {
                firstNonTableItem = i
                break
            }
        }
        if (firstNonTableItem != -1 && position >= firstNonTableItem) {
            var i = position
            do {
                // walk back to the nearest category item at or above this position
                if (isItemEnabled(i)) {
                    stickyPosition = i
                    break
                }
                i--
            } while (i >= 0)
        } else {
            stickyPosition = -1
        }
        return stickyPosition
    }

    override fun bindView(header: View, position: Int) {
        // -1 means there is no category above, so the header is left unbound.
        if (position == -1) {
            return
        }
        val linearLayout = header.findViewById<LinearLayout>(R.id.stickyCategoryItemLayout)
        linearLayout.setBackgroundColor(AppSession.getLightPrimaryColor(context))
        // If the item has no category, only the background color is applied.
        items[position].category?.apply {
            val darkColor = AppSession.getDarkPrimaryColor(context)
            val categoryTitle = header.findViewById<TextView>(R.id.categoryTitle)
            val allCategoryLabel = header.findViewById<TextView>(R.id.allCategoryLabel)
            val categoryDescription = header.findViewById<TextView>(R.id.categoryDescription)
            val bottomArrowImageView = header.findViewById<ImageView>(R.id.bottomArrowImageView)

            categoryTitle.setTextColor(darkColor)
            categoryDescription.setTextColor(darkColor)
            allCategoryLabel.setTextColor(darkColor)
            bottomArrowImageView.setImageDrawable(DiscountDrawables.createTintedDrawable(context,
                    R.drawable.ic_caret_down_solid, darkColor))
            categoryTitle.text = title
            // The time range is shown when either bound is set, and it is hidden otherwise.
            if (!TextUtils.isEmpty(availableFrom) || !TextUtils.isEmpty(availableTo)) {
                categoryDescription.visibility = View.VISIBLE
                categoryDescription.text = String.format(
                        categoryDescription.context.getString(R.string.available_between),
                        availableFrom.toString(), availableTo.toString())
            } else {
                categoryDescription.visibility = View.GONE
            }
        }
    }

    override fun isItemEnabled(position: Int): Boolean {
        return CategoryTiles.Helpers.isCategoryItem(items[position])
    }

    /**
     * Returns the last header position computed, not an item count.
     */
    override fun getCount(): Int {
        return stickyPosition
    }

    override fun getItemCount(): Int = items.size
    override fun getItemViewType(position: Int): Int {
        return items[position].kind
    }

    companion object {
    }

    fun setItems(restaurantMenuModelList: ArrayList<CartItem>) {
        items = restaurantMenuModelList
        // stickyPosition keeps its old value until the header position is asked for again.
        notifyDataSetChanged()
    }

    /**
     * Returns a layout resource id rather than a span: an empty header layout when there is no
     * category, otherwise the sticky category layout.
     */
    override fun getItemSpan(position: Int): Int {
        return if (position == -1) {
            R.layout.empty_sticked_category_layout
        } else {
            R.layout.restaurant_sticked_category_layout
        }
    }

}
