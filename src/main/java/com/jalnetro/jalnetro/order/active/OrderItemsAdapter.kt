/*
 * Lists the items of an order in a RecyclerView, one row per CartItem, in the order of the given
 * list. Each row shows the title with a quantity prefix, then the price formatted for the
 * restaurant's country with a per-piece label on the line below. The add-ons appear as a block
 * with one line per option, hidden when the item has none.
 */
package com.jalnetro.jalnetro.order.active

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.model2.AddonOption
import com.jalnetro.jalnetro.model2.CartItem
import com.jalnetro.jalnetro.util.Localization

class OrderItemsAdapter(
    private val context: Context,
    private val restaurantCountryCode: String,
    private val data: ArrayList<CartItem>
) : RecyclerView.Adapter<OrderItemsAdapter.OrderItemViewHolder>() {

    inner class OrderItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val priceView: TextView = itemView.findViewById(R.id.orderItemPrice)
        val nameView: TextView = itemView.findViewById(R.id.orderItemName)
        private val addOnsView: TextView = itemView.findViewById(R.id.orderItemAddOns)

        /**
         * Builds one line per option, each starting with "+ " and joined by newlines, so options
         * Cheese and Bacon give "+ Cheese" with "+ Bacon" on the next line. A null or empty list
         * hides the view, and a non-empty one shows it again, which matters because holders are
         * reused across rows.
         */
        fun bindAddOns(addOnOptions: List<AddonOption>?) {
            if (addOnOptions.isNullOrEmpty()) {
                addOnsView.visibility = View.GONE
                return
            }

            addOnsView.visibility = View.VISIBLE
            var content = ""
            for (option in addOnOptions) {
                content += if (TextUtils.isEmpty(content)) {
                    "+ " + option.title
                } else {
                    "\n+ " + option.title
                }
            }
            addOnsView.text = content
        }
    }

    override fun onBindViewHolder(holder: OrderItemViewHolder, position: Int) {
        val item = data.get(position)
        // A quantity of 3 gives "3x Burger"; a quantity of 1 or less shows the title alone.
        val text = if (item.qty > 1) item.qty.toString() + "x " + item.title else item.title
        holder.nameView.text = text

        val formattedPrice = item.price?.let {
            Localization.formatPrice(
                it,
                restaurantCountryCode,
                false
            )
        }
        val perPieceText = holder.priceView.getContext().getString(R.string.per_piece)
        holder.priceView.text = formattedPrice + "\n" + perPieceText

        holder.bindAddOns(item.addons)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): OrderItemViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.order_details_item_layout, parent, false)
        return OrderItemViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }
}
