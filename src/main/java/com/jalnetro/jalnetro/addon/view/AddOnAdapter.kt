/*
 * Shows one add-on group's items as checkable rows, each with a name and a price. Each checkbox
 * carries its model item as a tag, so the check listeners update isSelected on that item and then
 * notify the AddOnChangeListener. In a single-select group, checking one item clears any other
 * selected item and posts a full refresh, so that item's row is rebound unchecked.
 */
package com.jalnetro.jalnetro.addon.view

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.addon.AddOnChangeListener
import com.jalnetro.jalnetro.addon.AddOnPriceCalculator
import com.jalnetro.jalnetro.model2.MenuAddon
import com.jalnetro.jalnetro.model2.MenuAddonItem
import com.jalnetro.jalnetro.util.AppSession
import com.jalnetro.jalnetro.util.Localization
import com.jalnetro.jalnetro.util.VibrationUtils

class AddOnAdapter(val context: Context, val listener: AddOnChangeListener, private val priceType: Int, private val countryCode: String, val addOn: MenuAddon) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Shared final step for every checkbox. It compares against the model first, so when binding
     * sets isChecked to the value already held in isSelected, nothing is reported and nothing
     * vibrates.
     */
    private val checkedListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
        val addOnItem = buttonView.getTag(R.id.add_on_tag) as MenuAddonItem

        // only call the listener callback if the item's selected state has changed
        if (addOnItem.isSelected != isChecked) {
            if (isChecked) {
                VibrationUtils.vibrate(buttonView.context)
            }
            addOnItem.isSelected = isChecked
            listener.onAddOnItemChanged(addOnItem)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.addon_item_layout, parent, false)
        return AddOnViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as AddOnViewHolder
        val addOnItem = addOn.addonItems?.get(position)

        if (addOnItem != null) {
            // The tag is the listeners' only link from a checkbox back to its model item.
            vh.checkBox.setTag(R.id.add_on_tag, addOnItem)
        }

        if (addOnItem?.title != null) {
            vh.nameText.text = addOnItem.title!!
        }
        val price = AddOnPriceCalculator.getAddOnPrice(priceType, addOn, addOnItem)
        if (price != null) {
            val priceString = Localization.formatPrice(price, countryCode, false)
            // Groups flagged isPriceLevelOne show the bare price, and other groups show it with a
            // leading plus sign as an extra charge.
            if(addOn.isPriceLevelOne) {
                vh.setPrice(priceString)
            } else {
                vh.setPrice("+$priceString")
            }
        } else {
            vh.priceText.visibility = View.GONE
        }

        if(addOnItem?.isSelected != null)
            vh.checkBox.isChecked = addOnItem.isSelected!!

        // Tapping anywhere on the row toggles the checkbox, which then runs the same check
        // listener as a direct tap.
        vh.itemLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                vh.checkBox.isChecked = !vh.checkBox.isChecked
            }
        })

        //set the colors of the checkboxes
        var states = arrayOf(intArrayOf(-android.R.attr.state_checked), intArrayOf(android.R.attr.state_checked))
        // Unchecked boxes are tinted mid gray, and checked ones use the session's accent color.
        var colors = intArrayOf(ContextCompat.getColor(context, R.color.midGray), AppSession.getAccentColor(context))
        vh.checkBox.setSupportButtonTintList(ColorStateList(states, colors))

        // This listener is attached after isChecked is restored, so restoring a fresh row's state
        // reports nothing. On a recycled row the earlier listener fires instead, and the model
        // comparison in checkedListener keeps it quiet.
        vh.checkBox.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {

                // if it has been checked and is a single-select item,
                // make sure any selected options are unchecked
                if (addOn.isSelectOne && isChecked) {
                    val changedAddOnItem = buttonView.getTag(R.id.add_on_tag) as MenuAddonItem

                    // Items are matched by restaurantMenuAddonItemId, so the item just checked is
                    // never the one cleared. Only the first other selected item is cleared.
                    val addOnItem = addOn.addonItems!!.find {
                        addOnItem -> addOnItem.restaurantMenuAddonItemId != changedAddOnItem.restaurantMenuAddonItemId && addOnItem.isSelected == true
                    }

                    if (addOnItem != null)
                    {
                        addOnItem.isSelected = false
                        // Posting runs the refresh after the current check callback returns, and
                        // the refresh rebinds the cleared row so its box shows unchecked.
                        vh.checkBox.post({ this@AddOnAdapter.notifyDataSetChanged() })
                    }
                }
                // This runs after the other item is cleared, so the change listener sees the group
                // with only the new selection.
                checkedListener.onCheckedChanged(buttonView, isChecked)
            }
        })
    }

    override fun getItemCount(): Int {
        return addOn.addonItems?.size ?: 0
    }

    inner class AddOnViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val itemLayout = itemView.findViewById<ConstraintLayout>(R.id.addOnItem)
        val checkBox = itemView.findViewById<AppCompatCheckBox>(R.id.addOnCheckBox)
        val nameText = itemView.findViewById<TextView>(R.id.addOnNameTextView)
        val priceText = itemView.findViewById<TextView>(R.id.addOnPriceTextView)

        fun setPrice(price: String) {
            priceText.text = price
            // A row bound to an item without a price hides it again.
            priceText.visibility = View.VISIBLE
        }
    }
}
