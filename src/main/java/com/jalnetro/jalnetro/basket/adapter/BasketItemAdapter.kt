/*
 * Binds each item of a basket to a row that shows its price, quantity, styled name, selected
 * add-ons and optional discount. Buttons on the row carry their item as a view tag, so click
 * handlers act on whatever item was bound last. A quantity of one takes two taps to remove: the
 * remove button first swaps in a delete button, and the delete tap then removes the row. Quantity
 * changes edit the basket's item list in place, refresh the adapter and call the listener's clear.
 */
package com.jalnetro.jalnetro.basket.adapter

import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.basket.BasketActions
import com.jalnetro.jalnetro.basket.BasketPricing
import com.jalnetro.jalnetro.basket.model.BasketModel
import com.jalnetro.jalnetro.menu.display.PriceFormatter
import com.jalnetro.jalnetro.menu.model.MenuItemModel
import com.jalnetro.jalnetro.util.Localization
import com.jalnetro.jalnetro.util.VibrationUtils

/**
 * The basket is held by reference and replaced through setBasket; its items list must be an
 * ArrayList for row removal to work.
 */
class BasketItemAdapter(private val context: Context,
                        private val listener: BasketActions,
                        private val countryCode: String,
                        private var basket: BasketModel)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Delay before the edit button is enabled again, so repeated taps within 600 ms do not open
     * the editor twice.
     */
    private val clickDebounceMillis = 600L

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.basket_item_layout, parent, false)
        return BasketItemViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as BasketItemViewHolder

        // A null items list binds nothing, which matches the zero count from getItemCount.
        val basketItem = basket.items?.get(position) ?: return
        val price = BasketPricing.calculateItemPrice(basketItem)
        viewHolder.priceView.text = Localization.formatPrice(price, countryCode, false)
        val numberOfItems = basketItem.numberOfItemsInBasket
        // Recycled rows may still show a delete button from an earlier item, so every bind starts
        // again from the remove button.
        viewHolder.showRemoveButton()
        viewHolder.quantityView.text = numberOfItems.toString()
        viewHolder.nameView.text = buildNameSpan(viewHolder.nameView.context, basketItem.title, basketItem.selectedSizeName)

        val addOns = basketItem.addons
        if (addOns == null || addOns.isEmpty()) {
            viewHolder.editButton.visibility = View.GONE
        } else {
            viewHolder.editButton.visibility = View.VISIBLE
        }
        // The add-ons block stays hidden unless some add-on that is not price level one has a
        // selected item. An add-on list made of exactly one price-level-one add-on skips the
        // search.
        if (addOns == null || addOns.isEmpty()) {
            viewHolder.addOnsView.visibility = View.GONE
        } else {
            // Add-ons are shown only when an add-on that is not price level one has a selected item
            var hideAddOns = true
            if (addOns.size != 1 || !addOns[0].isPriceLevelOne) {
                loop@ for (addOn in addOns) {
                    if (!addOn.isPriceLevelOne) {
                        // Every add-on that is not price level one must have non-null addonItems,
                        // or the !! throws here and in the title loop below.
                        for (addonItem in addOn.addonItems!!) {
                            if (addonItem.isSelected) {
                                hideAddOns = false
                                break@loop
                            }
                        }
                    }
                }
            }
            if (hideAddOns) {
                viewHolder.addOnsView.visibility = View.GONE
            } else {
                viewHolder.addOnsView.visibility = View.VISIBLE
            }
            // Joins selected titles with line breaks. For example, selected "Cheese" then "Bacon"
            // give "+ Cheese\n+ Bacon".
            var addOnsTitles = ""
            for (addOn in addOns) {
                if (!addOn.isPriceLevelOne) {
                    val addOnItems = addOn.addonItems!!
                    for (addOnItem in addOnItems) {
                        if (addOnItem.isSelected) {
                            addOnsTitles += if (TextUtils.isEmpty(addOnsTitles)) "+ ${addOnItem.title}" else "\n+ ${addOnItem.title}"
                        }
                    }
                }
            }
            viewHolder.addOnsView.text = addOnsTitles
        }

        val discount = basketItem.discount
        // The title is the discount number followed by the discount string resource. The amount
        // shown is the discounted price from PriceFormatter minus the undiscounted price.
        if (discount > 0) {
            viewHolder.discountLayout.visibility = View.VISIBLE
            viewHolder.discountTitleView.text = discount.toString() + viewHolder.discountLayout.context.getString(R.string.discount_string)
            val discountPrice = PriceFormatter.discountPrice(price, discount)
            val priceWithDiscount = Localization.formatPrice(discountPrice - price, countryCode, false)
            viewHolder.discountView.text = priceWithDiscount
        } else {
            viewHolder.discountLayout.visibility = View.GONE
        }

        // Tags are read back in the click handlers, so each handler uses the item most recently
        // bound to this holder.
        viewHolder.removeButton.setTag(R.id.basket_item_tag, basketItem)
        viewHolder.addButton.setTag(R.id.basket_item_tag, basketItem)
        viewHolder.deleteButton.setTag(R.id.basket_item_tag, basketItem)
        viewHolder.editButton.setTag(R.id.basket_item_tag, basketItem)

        // Tapping the row body cancels a pending delete confirmation.
        viewHolder.itemLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showRemoveButtonFor(viewHolder)
            }
        })

        viewHolder.addButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // While the delete confirmation is showing, the first tap on add only cancels it
                // and does not add.
                if (viewHolder.deleteButton.visibility == View.VISIBLE) {
                    showRemoveButtonFor(viewHolder)
                    return
                }
                VibrationUtils.vibrate(context)
                val menuItemModel = view.getTag(R.id.basket_item_tag) as MenuItemModel
                listener.add(menuItemModel)
            }
        })

        // Confirms the two-step removal started by the remove button.
        viewHolder.deleteButton.setOnClickListener {
            VibrationUtils.vibrate(context)
            viewHolder.decrementOrRemove()
        }

        viewHolder.editButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The button stays disabled for clickDebounceMillis. Handler() uses the calling
                // thread's looper, which is the main thread for click events.
                viewHolder.editButton.isEnabled = false
                val menuItemModel = view.getTag(R.id.basket_item_tag) as MenuItemModel
                listener.editItem(menuItemModel)
                Handler().postDelayed({
                    viewHolder.editButton.isEnabled = true
                }, clickDebounceMillis)
            }
        })

        viewHolder.removeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val menuItemModel = view.getTag(R.id.basket_item_tag) as MenuItemModel
                VibrationUtils.vibrate(context)
                // A quantity of one only shows the delete confirmation. Larger quantities drop by
                // one at once.
                if (menuItemModel.numberOfItemsInBasket == 1) {
                    viewHolder.deleteButton.visibility = View.VISIBLE
                    viewHolder.removeButton.visibility = View.GONE
                } else {
                    viewHolder.decrementOrRemove()
                }
            }
        })

    }

    override fun getItemCount(): Int {
        // Returns zero when the basket has no item list.
        return if (basket.items != null) basket.items!!.size else 0
    }

    /**
     * Swaps in a new basket and redraws every row, because no per-item diff is computed.
     */
    fun setBasket(basket: BasketModel) {
        this.basket = basket
        notifyDataSetChanged()
    }

    /**
     * Inner so that decrementOrRemove can reach the adapter's basket and listener.
     */
    inner class BasketItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val itemLayout: ConstraintLayout = itemView.findViewById(R.id.basketItem)
        val priceView: TextView = itemView.findViewById(R.id.basketItemPrice)
        val nameView: TextView = itemView.findViewById(R.id.basketItemName)
        val addOnsView: TextView = itemView.findViewById(R.id.basketItemAddOns)
        val quantityView: TextView = itemView.findViewById(R.id.numberOfItems)
        val editButton: TextView = itemView.findViewById(R.id.editItem)
        val removeButton: TextView = itemView.findViewById(R.id.removeItem)
        val addButton: TextView = itemView.findViewById(R.id.addItem)
        val deleteButton: TextView = itemView.findViewById(R.id.deleteItem)
        val discountLayout: ConstraintLayout = itemView.findViewById(R.id.discountLayout)
        val discountTitleView: TextView = itemView.findViewById(R.id.discountTitle)
        val discountView: TextView = itemView.findViewById(R.id.discountTextView)


        /**
         * INVISIBLE, unlike GONE, keeps the delete button's space in the layout, so the row does
         * not shift when the buttons swap.
         */
        fun showRemoveButton() {
            deleteButton.visibility = View.INVISIBLE
            removeButton.visibility = View.VISIBLE
        }

        /**
         * Removes or decrements the item at the holder's current adapter position and then
         * notifies the listener.
         */
        fun decrementOrRemove() {
            val position = adapterPosition
            // adapterPosition is negative when the holder no longer maps to a row, such as during
            // a removal animation. The basket is then left unchanged, but the listener's clear
            // still runs.
            if (position >= 0) {
                val basketItem = basket.items!![position]
                val numberOfItems = basketItem.numberOfItemsInBasket
                // A quantity of one removes the list entry in place and animates only that row.
                // This cast requires the items list to be an ArrayList.
                if (numberOfItems == 1) {
                    (basket.items!! as ArrayList<MenuItemModel>).removeAt(position)
                    this@BasketItemAdapter.notifyItemRemoved(position)
                } else {
                    // The prefix decrement already stores the new value, so the count drops by
                    // exactly one. For example, 3 becomes 2, and all rows are redrawn.
                    basketItem.numberOfItemsInBasket = --basketItem.numberOfItemsInBasket
                    this@BasketItemAdapter.notifyDataSetChanged()
                }
            }
            listener.clear()
        }
    }

    companion object {

        /**
         * Thin wrapper that the row and add-button handlers use to reset the holder to its remove
         * button.
         */
        private fun showRemoveButtonFor(holder: BasketItemViewHolder) {
            holder.showRemoveButton()
        }

        /**
         * Bold, dark colour and the default text size cover only the name's characters. For
         * example, "Pizza" with size "Large" gives "Pizza (Large)", with indices 0 to 5 styled and
         * the " (Large)" suffix left unstyled.
         */
        private fun buildNameSpan(context: Context, name: String, selectedSizeName: String?): SpannableStringBuilder {
            val nameLength = name.length
            // A null or empty size name produces the styled name alone, without empty brackets.
            return if (TextUtils.isEmpty(selectedSizeName)) {
                val spannableNameWithoutSize = SpannableStringBuilder(name)
                spannableNameWithoutSize.setSpan(StyleSpan(Typeface.BOLD), 0, nameLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableNameWithoutSize.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.darkTextColor)), 0, nameLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableNameWithoutSize.setSpan(AbsoluteSizeSpan(context.resources.getDimensionPixelSize(R.dimen.defaultTextSize)), 0, nameLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableNameWithoutSize
            } else {
                val sizeSuffix = " ($selectedSizeName)"
                val spannableNameWithSize = SpannableStringBuilder("$name$sizeSuffix")
                spannableNameWithSize.setSpan(StyleSpan(Typeface.BOLD), 0, nameLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableNameWithSize.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.darkTextColor)), 0, nameLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableNameWithSize.setSpan(AbsoluteSizeSpan(context.resources.getDimensionPixelSize(R.dimen.defaultTextSize)), 0, nameLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableNameWithSize
            }
        }
    }
}
