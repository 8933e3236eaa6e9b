/*
 * Common base of both row holders, so the adapter binds any row through one call with entry,
 * selected id and listener.
 */
package com.jalnetro.jalnetro.order.reorder2

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jalnetro.jalnetro.order.reorder.ReorderItemModel

abstract class ReorderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    abstract fun bind(
        reorderItemModel: ReorderItemModel,
        selectedRestaurantOnMenuId: Int,
        reorderItemClick: ReorderItemClickListener
    )

}
