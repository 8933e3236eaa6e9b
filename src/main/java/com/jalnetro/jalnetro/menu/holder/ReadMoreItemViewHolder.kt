/*
 * Extends the menu item row with a read-more link. On each bind it uses MenuItemBuilder's per-kind
 * length limit to decide whether the link is needed and stores that on the item model. It also
 * wires a toggle that flips the item's expanded flag and re-renders the title through bindTitle.
 */
package com.jalnetro.jalnetro.menu.holder

import android.content.Context
import android.view.View
import android.widget.TextView
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.menu.adapter.MenuItemListener
import com.jalnetro.jalnetro.menu.model.CartItem
import com.jalnetro.jalnetro.menu.model.MenuItemModel
import com.jalnetro.jalnetro.menu.display.MenuItemBuilder
import com.jalnetro.jalnetro.util.AppSession

open class ReadMoreItemViewHolder(itemView: View) : MenuItemViewHolder(itemView) {

    /**
     * The title view that bindTitle refreshes when the link is tapped.
     */
    val nameView: TextView = itemView.findViewById(R.id.miNameTextView)

    private val readMoreView: TextView = itemView.findViewById(R.id.readMoreTextView)

    override fun bind(menuModel: CartItem, categoryCount: Int, menuItemClick: MenuItemListener) {
        super.bind(menuModel, categoryCount, menuItemClick)

        // A read-more row needs an item; a CartItem without one throws at this !!.
        val menuItem = menuModel.item!!
        // The limit depends on menuModel.kind, so different row kinds can allow different lengths.
        val maxLength = MenuItemBuilder.Helpers.maxTextLength(menuModel.kind)
        // "Read more" is offered when the title or the description is longer than the limit
        val extended = menuItem.title.length > maxLength ||
                (if (menuItem.description != null) {
                    // A null description counts as length 0, so then only the title can trigger
                    // "read more". With a limit of 40, a 30-character title and a 50-character
                    // description, the link is shown.
                    menuItem.description!!.length
                } else {
                    0
                }) > maxLength
        // Recomputed and written back to the shared model on every bind.
        menuItem.readMoreVisible = extended

        val context = readMoreView.context
        val primaryColor = AppSession.SessionPrefs.getDarkPrimaryColor(context)
        readMoreView.setTextColor(primaryColor)

        // Both branches set visibility, so a rebound holder never keeps the previous item's link.
        if (menuItem.readMoreVisible) {
            readMoreView.visibility = View.VISIBLE
        } else {
            readMoreView.visibility = View.GONE
        }

        // The label follows expanded, which is kept on the model, so an expanded item still shows
        // done after it is scrolled away and bound again.
        setReadMoreLabel(context, menuItem)

        // Flips expanded on the model itself, then refreshes only the label and the title. Prices
        // and discount are not rebound.
        readMoreView.setOnClickListener { v ->
            menuItem.expanded = !menuItem.expanded
            setReadMoreLabel(context, menuItem)
            bindTitle(nameView, menuModel)
        }
    }

    /**
     * Shows "done" while expanded and "read more" otherwise.
     */
    private fun setReadMoreLabel(context: Context, menuItem: MenuItemModel) {
        if (menuItem.expanded) {
            readMoreView.text = context.getString(R.string.done)
        } else {
            readMoreView.text = context.getString(R.string.readMore)
        }
    }
}
