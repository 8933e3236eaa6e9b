/*
 * Shows a restaurant header row. Only the entry's restaurantName is used; the selected id and the
 * listener are ignored, and no click handler is set.
 */
package com.jalnetro.jalnetro.order.reorder2

import android.view.View
import android.widget.TextView
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.order.reorder.ReorderItemModel

class RestaurantHeaderViewHolder(itemView: View) : ReorderViewHolder(itemView) {

    private val restaurantNameTextView: TextView = itemView.findViewById(R.id.restaurantNameTextView)

    override fun bind(
        reorderItemModel: ReorderItemModel,
        selectedRestaurantOnMenuId: Int,
        reorderItemClick: ReorderItemClickListener
    ) {

        restaurantNameTextView.text = reorderItemModel.restaurantName

    }

}
