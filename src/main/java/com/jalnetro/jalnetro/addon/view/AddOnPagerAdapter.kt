/*
 * Pages through a menu item's add-on groups. Each page gets a heading and a list of that group's
 * items driven by AddOnAdapter. The pager registers itself as each list's change listener and
 * forwards a changed item to the AddOnSelectListener as the group it belongs to.
 */
package com.jalnetro.jalnetro.addon.view

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.addon.AddOnChangeListener
import com.jalnetro.jalnetro.addon.AddOnSelectListener
import com.jalnetro.jalnetro.model2.MenuAddon
import com.jalnetro.jalnetro.model2.MenuAddonItem

class AddOnPagerAdapter(private var addOns: List<MenuAddon>?, private val countryCode: String, var priceType: Int, private val selectListener: AddOnSelectListener): PagerAdapter(), AddOnChangeListener {

    override fun getCount() = addOns?.size ?: 0

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(container.context)
        val layout = inflater.inflate(R.layout.addon_page_layout, container, false)

        val addOn = addOns!![position]

        val recyclerView = layout.findViewById<RecyclerView>(R.id.addOnItemRecyclerView)
        val nameText = layout.findViewById<TextView>(R.id.addOnItemName)

        val context = nameText.context

        val selectionInstructionText = if (addOn.isSelectOne) {
            context.getString(R.string.select_one)
        } else {
            context.getString(R.string.select_multiple)
        }

        // The heading is the title followed by the select-one or select-multiple instruction. Both
        // spans end at the title's length, so only the title is bold and large; for a 5-letter
        // title, that covers characters 0 to 5.
        val sb = SpannableStringBuilder(addOn.title!! + " " + selectionInstructionText)
        val bss = StyleSpan(Typeface.BOLD)
        sb.setSpan(bss, 0, addOn.title!!.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        sb.setSpan(
            AbsoluteSizeSpan(context.resources.getDimensionPixelSize(R.dimen.largeTextSize)), 0, addOn.title!!.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        nameText.text = sb

        recyclerView.layoutManager = LinearLayoutManager(context)
        // Each page's list reads priceType when the page is built, so a new value shows only on
        // pages built afterwards.
        recyclerView.adapter = AddOnAdapter(context, this, priceType, countryCode, addOn)

        container.addView(layout)

        layout.setTag(R.id.add_on_tag, addOns!![position])
        return layout
    }

    override fun onAddOnItemChanged(addOnItem: MenuAddonItem) {
        for (addOn in addOns!!) {
            // An item is matched to its group by category add-on id. Only the first matching group
            // is reported, and an item with no match reports nothing.
            if (addOn.categoryAddonId == addOnItem.restaurantMenuCategoryAddonId) {
                selectListener.onAddOnSelected(addOn)
                return
            }
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        container.removeView(view as View)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // instantiateItem returns the page layout itself as the key, so an identity comparison
        // finds the page.
        return view === obj
    }

    override fun getItemPosition(`object`: Any): Int {
        // Marking every page as gone makes notifyDataSetChanged rebuild all pages, which picks up
        // the current priceType.
        return PagerAdapter.POSITION_NONE
    }

}
