/*
 * Fills the separator, prices, basket counter, title and click handling of a menu item row whose
 * views it looks up by id. bind only sets the separator; subclasses call the helper methods
 * themselves. Clicks go through one listener per holder that reads the bound item back from a view
 * tag and passes it to the listener stored by the base class.
 */
package com.jalnetro.jalnetro.menu.holder

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.menu.adapter.MenuItemListener
import com.jalnetro.jalnetro.menu.model.CartItem
import com.jalnetro.jalnetro.menu.model.MenuItemModel
import com.jalnetro.jalnetro.menu.display.MenuItemBuilder
import com.jalnetro.jalnetro.util.AppSession
import com.jalnetro.jalnetro.util.TextStyles
import com.jalnetro.jalnetro.view.DiscountDrawables

abstract class MenuItemViewHolder(itemView: View) : BaseMenuViewHolder(itemView) {

	private val separatorView = itemView.findViewById<View>(R.id.separatorView)!!
	private val basketCounterLayout = itemView.findViewById<LinearLayout>(R.id.basketCounterLayout)!!
	private val basketCounterTextView = itemView.findViewById<TextView>(R.id.basketCounterTextView)!!
	private val basketSelectorView = itemView.findViewById<View>(R.id.basketSelectorView)!!
	private val priceTextView = itemView.findViewById<TextView>(R.id.priceTextView)!!
	private val secondMenuItemPriceTextView = itemView.findViewById<TextView>(R.id.secondMenuItemPriceTextView)!!
	private val menuItemLayout = itemView.findViewById<ConstraintLayout>(R.id.menuItemLayout)!!

	override fun bind(menuModel: CartItem, categoryCount: Int, menuItemClick: MenuItemListener) {
		super.bind(menuModel, categoryCount, menuItemClick)

		val menuItem = menuModel.item
		if (menuItem != null) {
			val lastInCategory = menuItem.lastInCategory
			// A null lastInCategory leaves the separator as it was, so a recycled row keeps its
			// previous visibility; INVISIBLE keeps the separator's space.
			if (lastInCategory != null) {
				separatorView.visibility = if (lastInCategory) View.INVISIBLE else View.VISIBLE
			}
		}
	}

	fun bindPrices(menuItem: MenuItemModel) {
		val context = priceTextView.context
		// A non-empty discountPrice also requires priceString, which !! enforces; the discounted
		// price takes the primary color and the regular price is shown struck through beside it.
		if (!TextUtils.isEmpty(menuItem.discountPrice)) {
			val discountPrice = menuItem.discountPrice!!
			val priceString = menuItem.priceString!!
			priceTextView.setTextColor(AppSession.SessionPrefs.getPrimaryColor(context))
			priceTextView.text = SpannableStringBuilder(discountPrice)
			secondMenuItemPriceTextView.visibility = View.VISIBLE
			secondMenuItemPriceTextView.text = priceString

			TextStyles.applyStrikeThrough(secondMenuItemPriceTextView)

		} else {
			// Without a discount the single price gets a white background, the dark primary color
			// and zero padding, and the second price view is removed.
			priceTextView.setBackgroundColor(ContextCompat.getColor(context, R.color.backgroundWhite))
			priceTextView.setTextColor(AppSession.SessionPrefs.getDarkPrimaryColor(context))
			priceTextView.setPadding(0, 0, 0, 0)
			priceTextView.text = menuItem.priceString
			secondMenuItemPriceTextView.visibility = View.GONE
		}
	}

	protected fun bindDiscount(menuItem: MenuItemModel) {
		val context = menuItemLayout.context
		// A positive count shows the counter on a drawable tinted with the dark primary color,
		// plus a selector strip in that color; zero or less hides both.
		if (menuItem.numberOfItemsInBasket > 0) {
			basketCounterLayout.visibility = View.VISIBLE
			basketCounterLayout.background = DiscountDrawables.createTintedDrawable(context, R.drawable.discount_price_background, AppSession.SessionPrefs.getDarkPrimaryColor(context))
			basketCounterTextView.text = menuItem.numberOfItemsInBasket.toString()
			basketSelectorView.setBackgroundColor(AppSession.SessionPrefs.getDarkPrimaryColor(context))
			basketSelectorView.visibility = View.VISIBLE
		} else {
			basketCounterLayout.visibility = View.GONE
			// The counter collapses with GONE, while INVISIBLE keeps the selector's space.
			basketSelectorView.visibility = View.INVISIBLE
		}
	}

	protected fun bindClickListener(menuItem: MenuItemModel) {
		// The model travels as a view tag so the one shared listener can read the item of
		// whichever row was clicked.
		menuItemLayout.setTag(R.id.menu_item_tag, menuItem)
		menuItemLayout.setOnClickListener(onItemClickListener)
	}

	// Bold title followed by the description on a new line; both are shortened unless the item is expanded
	protected fun bindTitle(titleTextView: TextView, menuModel: CartItem) {
		val context = titleTextView.context

		val menuItem = menuModel.item!!

		// One limit, chosen by the row kind, caps both title and description.
		val maxTitleLength = MenuItemBuilder.Helpers.maxTextLength(menuModel.kind)

		var finalTitleString: String
		var title = menuItem.title

		if (title.length > maxTitleLength && !menuItem.expanded) {
			// Cutting at limit minus 3 and adding three dots keeps the result at the limit: with a
			// limit of 20, a 25-character title becomes 17 characters plus "...", 20 in all; the
			// cut needs a limit of at least 3.
			title = title.substring(0, maxTitleLength - 3) + "..."
		}

		finalTitleString = title

		if (menuItem.description != null) {
			finalTitleString += "\n"

			var description = menuItem.description!!
			if (description.length > maxTitleLength && !menuItem.expanded) {
				description = description.substring(0, maxTitleLength - 3) + "..."
			}

			finalTitleString += description
		}

		// All three spans run from 0 to the length of the possibly shortened title, so only the
		// title is styled and the newline and description stay plain.
		val spannableTitleString = SpannableStringBuilder(finalTitleString)
		spannableTitleString.setSpan(StyleSpan(Typeface.BOLD), 0, title.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

		val titleTextSize = context.resources.getDimensionPixelSize(R.dimen.defaultTextSize)
		spannableTitleString.setSpan(AbsoluteSizeSpan(titleTextSize), 0, title!!.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

		val titleColor = ContextCompat.getColor(context, R.color.blackTextColor)
		spannableTitleString.setSpan(ForegroundColorSpan(titleColor), 0, title.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

		titleTextView.text = spannableTitleString
	}

	/**
	 * Built during construction, before any bind, and reused by every bind; the cast throws if the
	 * clicked view has no MenuItemModel tag.
	 */
	private val onItemClickListener = View.OnClickListener { v ->
		val menuItem = v.getTag(R.id.menu_item_tag) as MenuItemModel
		menuItemClick.onItemSelected(menuItem)
	}
}
