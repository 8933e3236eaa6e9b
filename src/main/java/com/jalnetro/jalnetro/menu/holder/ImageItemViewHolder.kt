/*
 * Binds a cart entry into a menu row that shows a picture. It runs the inherited read-more binding
 * first, then wires click, title, prices and discount. Between the prices and the discount it
 * starts a Glide request that loads the full image, with a smaller thumbnail request as a
 * placeholder.
 */
package com.jalnetro.jalnetro.menu.holder

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.menu.adapter.MenuItemListener
import com.jalnetro.jalnetro.menu.model.CartItem

class ImageItemViewHolder(itemView: View) : ReadMoreItemViewHolder(itemView) {

    private val imageView: ImageView = itemView.findViewById(R.id.mmiImageView)

    override fun bind(menuModel: CartItem,
            categoryCount: Int,
            menuItemClick: MenuItemListener) {
        super.bind(menuModel, categoryCount, menuItemClick)

        // Throws if the cart entry carries no menu item, so only entries that have one may be
        // bound here.
        val menuItem = menuModel.item!!

        bindClickListener(menuItem)
        bindTitle(nameView, menuModel)
        bindPrices(menuItem)

        val imageUrl = menuItem.imageUrl

        // With a null imageUrl no Glide request is made and the ImageView is not touched.
        if (imageUrl != null){

            // The view's own context ties both requests to that view's lifecycle.
            val context = imageView.context
            // The thumbnail is shown while the full image loads
            Glide.with(context)
                    .load(imageUrl)
                    .thumbnail(Glide.with(context)
                            .load(menuItem.thumbnailUrl))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(imageView)
        }

        bindDiscount(menuItem)
    }
}
