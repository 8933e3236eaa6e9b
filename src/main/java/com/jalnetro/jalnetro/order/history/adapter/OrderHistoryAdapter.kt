/*
 * Feeds the order history list to a RecyclerView, choosing one of two row kinds for each order.
 * getItemViewType classifies each order from its flags, and onCreateViewHolder inflates the
 * matching layout and holder. onBindViewHolder then delegates to the holder's bind with the shared
 * listener. orderList is read at each call, so changes to it need the usual RecyclerView notify
 * calls before they show.
 */
package com.jalnetro.jalnetro.order.history.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.model2.OrderHistory
import com.jalnetro.jalnetro.order.history.OrderHistoryView

class OrderHistoryAdapter(private val context: Context, private val listener: OrderHistoryView, var orderList: ArrayList<OrderHistory>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: BaseOrderViewHolder = when (viewType) {
            TYPE_ORDER -> {
                val view = LayoutInflater.from(context).inflate(R.layout.order_item_layout, parent, false)
                OrderViewHolder(view)
            }
            TYPE_ACTIVE_ORDER -> {
                val view = LayoutInflater.from(context).inflate(R.layout.active_order_item_layout, parent, false)
                ActiveOrderViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(context).inflate(R.layout.order_item_layout, parent, false)
                OrderViewHolder(view)
            }
        }

        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because every holder created above extends BaseOrderViewHolder.
        val baseViewHolder = holder as BaseOrderViewHolder
        baseViewHolder.bind(orderList[position], listener)
    }

    // Orders that are still pending or confirmed use the active layout
    override fun getItemViewType(position: Int): Int {
        val orderModel = orderList[position]
        // Worked cases: completed=true with confirmed=true gives the active row; canceled=true
        // with confirmed=false gives the plain row; both flags false gives the active row whatever
        // confirmed is.
        return when (orderModel.completed or orderModel.canceled) {
            true -> {
                if (orderModel.confirmed) TYPE_ACTIVE_ORDER else TYPE_ORDER
            }
            false -> TYPE_ACTIVE_ORDER
        }
    }

    override fun getItemCount(): Int {
        return orderList.size
    }

    companion object {
        private const val TYPE_ORDER = 1
        private const val TYPE_ACTIVE_ORDER = 2
    }
}
