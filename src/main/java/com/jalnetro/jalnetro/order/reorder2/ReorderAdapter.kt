/*
 * Backs a RecyclerView with one ReorderListModel. Its items list sets the row count and each row's
 * view type. Every row is bound through the shared ReorderViewHolder.bind, along with the model's
 * selectedIndex and the listener given at construction. setReorderModel swaps the whole model and
 * redraws every row.
 */
package com.jalnetro.jalnetro.order.reorder2

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.order.reorder.ReorderListModel

class ReorderAdapter(
    private val context: Context,
    private val clickListener: ReorderItemClickListener,
    private var reorderModel: ReorderListModel
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // View type 2 is an order entry, every other type a restaurant header
        return when (viewType) {
            2 -> {
                val view = LayoutInflater.from(context).inflate(
                    R.layout.reorder_item_layout,
                    parent,
                    false
                )
                ReorderItemViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(context).inflate(
                    R.layout.restaurant_header_item_layout,
                    parent,
                    false
                )
                RestaurantHeaderViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = (holder as ReorderViewHolder)
        // A null entry returns before bind, so a reused holder keeps the content of the row it
        // showed before.
        val reorderItemModel = reorderModel.items?.get(position) ?: return
        item.bind(reorderItemModel, reorderModel.selectedIndex, clickListener)
    }

    override fun getItemCount(): Int {
        // A null list and an empty list both give zero rows.
        return if (reorderModel.items != null && reorderModel.items!!.isNotEmpty()) reorderModel.items!!.size else 0
    }

    override fun getItemViewType(position: Int): Int {
        // Needs a non-null items list and a non-null type on the entry at this position, or the !!
        // throws.
        return reorderModel.items?.get(position)?.type!!
    }

    fun setReorderModel(reorderModel: ReorderListModel) {
        this.reorderModel = reorderModel
        // notifyDataSetChanged reports no finer change, so all visible rows are rebound against
        // the new model.
        this.notifyDataSetChanged()
    }

}
