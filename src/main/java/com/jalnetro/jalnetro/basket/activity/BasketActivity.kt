/*
 * Shows and edits the order basket that arrives in the intent extras, repricing it on every change
 * and keeping the chosen pickup time valid. On creation the basket is priced, and the view is
 * built at once if the restaurant is unavailable; otherwise fresh opening times are fetched first.
 * Item changes flow through add or editItem into refreshBasketState, which reprices, refreshes
 * totals, or leaves the screen once the basket is empty. Before an order continues, checkLoggedIn
 * refetches opening times and may reset the selected time to ASAP. Back navigation closes open
 * payment panels before returning the basket as the result.
 */
package com.jalnetro.jalnetro.basket.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.StyleSpan
import android.view.View

import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.addon.activity.AddOnActivity
import com.jalnetro.jalnetro.analytics.AnalyticsManager
import com.jalnetro.jalnetro.analytics.FirebaseTracker
import com.jalnetro.jalnetro.callback.ResponseListener
import com.jalnetro.jalnetro.model.PromoResponse
import com.jalnetro.jalnetro.model2.OpeningTimes
import com.jalnetro.jalnetro.basket.BasketActions
import com.jalnetro.jalnetro.basket.BasketPricing
import com.jalnetro.jalnetro.basket.OrderViewModel
import com.jalnetro.jalnetro.basket.adapter.BasketItemAdapter
import com.jalnetro.jalnetro.basket.time.TimePickerFragment
import com.jalnetro.jalnetro.basket.model.BasketModel
import com.jalnetro.jalnetro.dialog.listener.MessageListener
import com.jalnetro.jalnetro.dialog.listener.OrderListener
import com.jalnetro.jalnetro.menu.activity.RestaurantMenuActivity
import com.jalnetro.jalnetro.menu.model.MenuItemModel
import com.jalnetro.jalnetro.util.AppSession
import com.jalnetro.jalnetro.util.TimestampUtils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

class BasketActivity : BasketPaymentActivity(), BasketActions, MessageListener, OrderListener {
	private lateinit var adapter: BasketItemAdapter

	/**
	 * Set only in onCreate's unavailable branch and passed to setLoggedIn there and in
	 * showRestaurantStatus.
	 */
	private var isClosed = false
	/**
	 * Becomes true when showRestaurantStatus finds the restaurant available or pre-order; the
	 * unavailable path resets it to false.
	 */
	private var errorShown = false

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		basket = intent.getParcelableExtra("basket_item_key")

		BasketPricing.recalculateBasket(this, basket)
		restaurant = intent.getParcelableExtra("restaurant_model")
		// The !! throws if the restaurant extra was not supplied.
		basket.restaurantId = restaurant!!.restaurantId
		val currentRestaurant = restaurant
		if (currentRestaurant != null) {
			toolbarRestaurantName.text = currentRestaurant.name
			// The VAT note is shown only for location "DE".
			if (TextUtils.equals(currentRestaurant.location, "DE")) {
				includeVATLabel.visibility = View.VISIBLE
			} else {
				includeVATLabel.visibility = View.GONE
			}
			// An unavailable restaurant skips the network fetch and shows the basket immediately;
			// otherwise a spinner covers the screen until opening times arrive.
			if (TimestampUtils.isUnavailable(this, restaurant)) {
				isClosed = true
				setLoggedIn(isClosed)
				errorShown = false
				setupBasketView()
			} else {
				progressBarLayout.visibility = View.VISIBLE
				// Refresh the restaurant's opening info before showing the basket
				fetchOpeningTimes(object : ResponseListener<OpeningTimes> {

					override fun onResponse(response: OpeningTimes) {
						progressBarLayout.visibility = View.GONE
						currentRestaurant.applyStatusInfo(this@BasketActivity, response)
						reloadBasket(this@BasketActivity)
						showRestaurantStatus(this@BasketActivity)
					}

					// On failure the basket is still shown, but no status info is applied and no
					// status banner appears.
					override fun onError(code: Int) {
						progressBarLayout.visibility = View.GONE
						reloadBasket(this@BasketActivity)
					}
				})
			}
		}
	}

	override fun checkLoggedIn(listener: ResponseListener<Boolean>) {
		progressBarLayout.visibility = View.VISIBLE
		// Reports true when the selected time had to be reset to ASAP
		fetchOpeningTimes(object : ResponseListener<OpeningTimes> {

			override fun onResponse(response: OpeningTimes) {
				progressBarLayout.visibility = View.GONE
				// A specific time is reset to ASAP when it lies inside the new schedule window.
				// For example, with openHourFrom "12:00", a second takeaway time of "12:30" and a
				// selection of "12:15", 12:00 <= 12:15 < 12:30, so the time is reset. An ASAP
				// selection is reset when the second takeaway time differs from the stored one.
				if (!TextUtils.equals(getString(R.string.asap), basket.selectedTime)) {
					val format = SimpleDateFormat("HH:mm")
					if (TextUtils.isEmpty(basket.selectedTime)) {
						listener.onResponse(false)
						return
					}
					// parse throws ParseException for text not in HH:mm form, and nothing here
					// catches it.
					val basketTime = format.parse(basket.selectedTime)
					if (response.hasTimeOptions(this@BasketActivity)) {
						if (response.isWithinSchedule(basketTime)) {
							// Index 1 is safe to read because hasTimeOptions requires more than
							// one entry.
							val newTime = response.takeawayTimes?.get(1)
							if (newTime != null) {
								showAsapTimeChanged(newTime)
								applyAsapTime(this@BasketActivity, response, listener)
								return
							}
						}
					}
				} else if (response.hasTimeOptions(this@BasketActivity)) {
					if (response.isTimeChanged(this@BasketActivity)) {
						val newTime = response.takeawayTimes?.get(1)
						if (newTime != null) {
							showAsapTimeChanged(newTime)
							applyAsapTime(this@BasketActivity, response, listener)
							return
						}
					}
				}
				listener.onResponse(false)
			}

			override fun onError(code: Int) {
				progressBarLayout.visibility = View.GONE
				// The fetch's error code is not passed on; listeners always receive 0.
				listener.onError(0)
			}
		})
	}

	/**
	 * When restaurant is null, nothing is fetched and the listener is never called.
	 */
	private fun fetchOpeningTimes(listener: ResponseListener<OpeningTimes>) {
		restaurant?.let { currentRestaurant ->
			clearErrors()
			OrderViewModel.fetchOpeningTimes(this, currentRestaurant.restaurantId.toString(), listener)
		}
	}

	/**
	 * Rebuilds the adapter from the current basket each time, restores any saved comment and
	 * recomputes delivery time and totals.
	 */
	private fun setupBasketView() {
		basketItemsRecyclerView.adapter = null
		val location = restaurant!!.location
		adapter = BasketItemAdapter(this, this, location, basket)
		basketItemsRecyclerView.adapter = adapter
		basket.comment?.let { setBasketComment(it) }
		refreshDeliveryTime()
		updateTotals(basket, location)
	}

	override fun onMessage(comment: String) {
		setBasketComment(comment)
	}

	/**
	 * The picker opens only when the restaurant has at least one takeaway time; false tells it not
	 * to continue to the order afterwards.
	 */
	override fun refreshBasket() {
		restaurant!!.takeawayTimes?.let { times ->
			if (times.isNotEmpty()) {
				val timePickerDialog = TimePickerFragment()
				val arguments = Bundle()
				arguments.putString("selected_time_key", basket.selectedTime)
				arguments.putStringArray("available_time_key", times)
				arguments.putBoolean("continue_with_order_key", false)
				timePickerDialog.arguments = arguments
				timePickerDialog.show(supportFragmentManager, "TimePickerDialog")
			}
		}
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// Both OK and CANCELED add the returned item, because editItem removed the item before
		// launching request 12, so a cancel puts it back. data!! throws if no data is returned.
		if (requestCode == 12 && (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED)) {
			val menuItem: MenuItemModel = data!!.getParcelableExtra("menu_item_key")
			add(menuItem)
			adapter.setBasket(basket)
			refreshBasketState()
		}
		// Requests 129 and 131 resume order submission or the promo dialog only once the user
		// details are complete.
		if (requestCode == 129) if (hasCompleteUser()) submitOrder()
		if (requestCode == 131) if (hasCompleteUser()) showPromoCodeDialog()
		// Result 121 from request 128 is passed up unchanged, and this screen closes.
		if (requestCode == 128) if (resultCode == 121) {
			setResult(121)
			finish()
		}
	}

	override fun editItem(menuItem: MenuItemModel) {
		// The item is removed first; its edited or unchanged copy returns through onActivityResult
		// with request 12.
		val itemDeleted = findMatchingItem(basket, menuItem)
		(basket.items!! as ArrayList<MenuItemModel>).remove(itemDeleted)
		AddOnActivity.start(this, menuItem, restaurant!!.location, 12)
	}

	override fun add(menuItem: MenuItemModel) {
		val matchingItem = findMatchingItem(basket, menuItem)
		// An equal item already in the basket has its count incremented instead of adding a row,
		// so adding to a line with count 2 makes it 3.
		if (matchingItem != null) matchingItem.numberOfItemsInBasket++ else (basket.items!! as ArrayList<MenuItemModel>).add(menuItem)
		adapter.setBasket(basket)
		refreshBasketState()
	}

	override fun clear() {
		refreshBasketState()
	}

	private fun refreshBasketState() {
		val items = basket.items
		// An empty basket clears the saved basket and leaves the screen, but the repricing below
		// still runs.
		if (items == null || items.isEmpty()) {
			AppSession.saveBasket(this, null)
			adapter.notifyDataSetChanged()
			onBackPressed()
		} else {
			refreshDeliveryTime()
		}
		BasketPricing.recalculateBasket(this, basket)
		updateTotals(basket, restaurant!!.location)
	}

	/**
	 * Open panels close one at a time, payment first, then CVV; only then does the screen exit
	 * with the basket as its RESULT_OK data.
	 */
	override fun onBackPressed() {
		if (selectPaymentLayout.visibility == View.VISIBLE) {
			slideDown(selectPaymentDialog, selectPaymentLayout)
		} else if (enterCvvLayout.visibility == View.VISIBLE) {
			slideDown(enterCvvDialog, enterCvvLayout)
			clearCvvFields()
		} else {
			val intent = Intent()
			intent.putExtra("basket_item_key", basket)
			setResult(Activity.RESULT_OK, intent)
			finish()
		}
	}

	override fun onPromoResponse(promoCodeResponse: PromoResponse) {
		basket.promoCode = promoCodeResponse.promoCode
		// Discounts and fees are recomputed with the new code before totals are shown and the
		// basket is saved.
		BasketPricing.applyDiscountsAndFees(basket)
		updateTotals(basket, restaurant!!.location)
		AppSession.saveBasket(this, basket)
	}

	override fun openMenu() {
		// In the reorder flow the menu opens with the current basket and this screen finishes;
		// otherwise this behaves like back.
		if (intent.extras!!.getBoolean("reorder_key", false)) {
			val familyType = intent.extras!!.getInt("family_type_key")
			val menuRestaurant = restaurant!!
			RestaurantMenuActivity.trackSeeMenu()
			val menuIntent = Intent(this, RestaurantMenuActivity::class.java)
			menuIntent.putExtra("restaurant_model", menuRestaurant)
			menuIntent.putExtra("family_type_key", familyType)
			menuIntent.putExtra("basket_item_key", basket)
			startActivityForResult(menuIntent, 12)
			finish()
		} else {
			onBackPressed()
		}
	}

	override fun trackScreen() {
		AnalyticsManager.getInstance().trackScreen("Basket screen")
		FirebaseTracker.getInstance().trackScreen(this, "Basket screen")
	}

	companion object {
		fun reloadBasket(activity: BasketActivity) {
			activity.setupBasketView()
		}


		fun showRestaurantStatus(activity: BasketActivity) {
			// When unavailable, only setLoggedIn runs and errorShown stays unchanged.
			if (TimestampUtils.isUnavailable(activity, activity.restaurant)) {
				activity.setLoggedIn(activity.isClosed)
				return
			} else if (TimestampUtils.isPreOrder(activity, activity.restaurant)) {
				activity.errorLayout.visibility = View.VISIBLE
				val statusBarTitleString = activity.getString(R.string.restaurant_is_closed_string)
				val title = statusBarTitleString + " " +
						activity.getString(R.string.schedule_for_later)
				val spannableStringBuilder = SpannableStringBuilder(title)
				// Only the second part is bold: the span starts at the end of the closed text and
				// runs to the end of the title, covering the space and the schedule-for-later
				// text.
				spannableStringBuilder.setSpan(StyleSpan(Typeface.BOLD), statusBarTitleString.length, title.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
				activity.errorText.text = spannableStringBuilder
				activity.errorLayout.setOnClickListener { activity.errorLayout.visibility = View.GONE }
			}
			activity.errorShown = true
		}

		/**
		 * Both lists need more than one entry because callers read index 1.
		 */
		fun OpeningTimes.hasTimeOptions(activity: BasketActivity): Boolean {
			return activity.restaurant?.takeawayTimes != null
					&& activity.restaurant!!.takeawayTimes!!.size > 1
					&& takeawayTimes != null
					&& takeawayTimes!!.size > 1
		}

		fun OpeningTimes.isTimeChanged(activity: BasketActivity): Boolean {
			// Compares the second takeaway time in the stored and fresh lists; the !! throws if
			// restaurant is null.
			return !TextUtils.equals(activity.restaurant!!.takeawayTimes?.get(1), takeawayTimes?.get(1))
		}

		/**
		 * Applies the fresh status, sets the time to ASAP without continuing the order, and
		 * reports true.
		 */
		fun applyAsapTime(activity: BasketActivity, timeModel: OpeningTimes, listener: ResponseListener<Boolean>) {
			activity.restaurant?.applyStatusInfo(activity, timeModel)
			activity.onTimeSelected(activity.getString(R.string.asap), false)
			listener.onResponse(true)
		}

		@Throws(ParseException::class)
		fun OpeningTimes.isWithinSchedule(basketTime: Date): Boolean {
			val format = SimpleDateFormat("HH:mm")
			val timeToSearch: Date = if (nextOpeningTime?.isPreOrder!!) {
				format.parse(takeawayTimes?.get(0))
			} else {
				format.parse(takeawayTimes?.get(1))
			}
			val timeTo = format.parse(nextOpeningTime?.openHourFrom)
			return timeTo <= basketTime && timeToSearch > basketTime
		}

		/**
		 * Matches with == (equals) and returns the first matching item, or null when there are no
		 * items or no match.
		 */
		fun findMatchingItem(basket: BasketModel, menuItem: MenuItemModel): MenuItemModel? {
			if (basket.items != null) {
				for (basketItem in basket.items!!) {
					if (basketItem == menuItem) return basketItem
				}
			}
			return null
		}
	}
}
