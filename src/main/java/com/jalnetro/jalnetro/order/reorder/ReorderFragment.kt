/*
 * Shows a list of past orders that can be added again to the current basket, and offers buttons to
 * open the basket or the restaurant menu. On view creation it reads the restaurant list from the
 * arguments, loads the saved basket and asks OrderHistoryViewModel for the reorder items, which
 * ReorderFragmentObserver turns into a ReorderListModel and a ReorderAdapter. Taps on list rows
 * come back through onReorder, which builds or updates the basket and passes it to the view model.
 * The basket and menu screens are started for a result, and onActivityResult reloads the basket
 * and resets the list when the basket has been emptied.
 */
package com.jalnetro.jalnetro.order.reorder

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jalnetro.jalnetro.BaseFragment
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.analytics.AnalyticsManager
import com.jalnetro.jalnetro.analytics.FirebaseTracker
import com.jalnetro.jalnetro.model2.OrderHistory
import com.jalnetro.jalnetro.model2.RestaurantDetails
import com.jalnetro.jalnetro.basket.activity.BasketActivity
import com.jalnetro.jalnetro.basket.model.BasketModel
import com.jalnetro.jalnetro.menu.activity.RestaurantMenuActivity
import com.jalnetro.jalnetro.onboarding.HomeActivity
import com.jalnetro.jalnetro.onboarding.home.TableStateInfo
import com.jalnetro.jalnetro.order.reorder2.ReorderAdapter
import com.jalnetro.jalnetro.order.reorder2.ReorderItemClickListener
import com.jalnetro.jalnetro.util.AppSession
import com.jalnetro.jalnetro.util.Tagged
import com.jalnetro.jalnetro.util.Localization
import com.jalnetro.jalnetro.view.DiscountDrawables

class ReorderFragment : BaseFragment(), ReorderItemClickListener {

    private lateinit var viewModel: OrderHistoryViewModel
    private lateinit var reorderModel: ReorderListModel
    /**
     * Null means no basket; it is set from the session, from a basket screen result, or created in
     * onReorder, and an empty basket is turned back to null in onActivityResult.
     */
    private var basket: BasketModel? = null
    /**
     * Read from the "restaurants" argument and later dereferenced with !!, so the fragment must be
     * created with that argument.
     */
    private var restaurants: ArrayList<RestaurantDetails>? = null
    /**
     * Holds the adapter; stays null until the observer first gets items, so earlier calls to
     * onReorder or onActivityResult skip refreshing it.
     */
    private var listener: ReorderAdapter? = null

    private lateinit var gotItButton: LinearLayout
    private lateinit var hintLayout: LinearLayout
    private lateinit var progressBarLayout: LinearLayout
    private lateinit var basketButton: LinearLayout
    private lateinit var menuButton: LinearLayout
    private lateinit var doNotShowAnymore: AppCompatCheckBox
    private lateinit var reorderBottomOptions: LinearLayout
    private lateinit var reorderRecyclerView: RecyclerView
    private lateinit var menuTextView: TextView
    private lateinit var basketPrice: TextView

    companion object {

        /**
         * Only results for REORDER_ORDER_CODE are read for a returned basket; results for
         * MENU_REQUEST_CODE fall through to reloading the basket from the session.
         */
        private const val REORDER_ORDER_CODE = 1123
        private const val MENU_REQUEST_CODE = 12
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (arguments != null) {
            restaurants =
                arguments!!.getParcelableArrayList<RestaurantDetails>("restaurants")
        }

        viewModel = ViewModelProviders.of(this).get(OrderHistoryViewModel::class.java)

        // Loaded before fetching so the observer can mark the basket's restaurant as selected when
        // the items arrive.
        loadBasket()

        // Stays visible until the observer receives a non-null Tagged value.
        progressBarLayout.visibility = View.VISIBLE

        context?.let { context ->

            viewModel.fetchReorderItems(context, restaurants!!).observe(viewLifecycleOwner,
                ReorderFragmentObserver(context, this))
        }
    }

    /**
     * Replaces the field with the basket stored in the session; does nothing while the fragment
     * has no context.
     */
    private fun loadBasket() {

        context?.let { context ->
            basket = AppSession.SessionPrefs.getBasket(context)
        }
    }

    override fun getLayoutId(): Int = R.layout.reorder_fragment

    override fun bindViews(view: View) {
        doNotShowAnymore = view.findViewById(R.id.doNotShowAnymoreCheckBox)
        gotItButton = view.findViewById(R.id.gotItButton)
        hintLayout = view.findViewById(R.id.hintLayout)
        menuTextView = view.findViewById(R.id.menuTextView)
        basketButton = view.findViewById(R.id.basketButtonLayout)
        menuButton = view.findViewById(R.id.menuButtonLayout)
        progressBarLayout = view.findViewById(R.id.progressBarLayout)
        reorderBottomOptions = view.findViewById(R.id.reorderBottomOptions)
        reorderRecyclerView = view.findViewById(R.id.reorderRecyclerView)
        basketPrice = view.findViewById(R.id.basketPriceTextView)
        reorderRecyclerView.layoutManager = LinearLayoutManager(context)
    }

    override fun setListeners(view: View) {
        basketButton.setOnClickListener { onBasketClicked() }
        menuButton.setOnClickListener { onMenuClicked() }
        gotItButton.setOnClickListener { onGotItClicked() }
    }

    override fun setupViews(view: View) {

        context?.let { context ->

            val accentColor = AppSession.SessionPrefs.getAccentColor(context)
            menuTextView.setTextColor(accentColor)
            menuButton.background = createButtonBackground(context, accentColor)
            basketButton.background = createButtonBackground(context, accentColor)
            view.findViewById<TextView>(R.id.basketTextView)
                .setTextColor(AppSession.SessionPrefs.getOfferTextColor(context))
            basketPrice.setTextColor(AppSession.SessionPrefs.getOfferTextColor(context))
            view.findViewById<ImageView>(R.id.basketImageView).setImageDrawable(
                DiscountDrawables.createTintedDrawable(
                    context,
                    R.drawable.ic_shopping_basket_light,
                    AppSession.SessionPrefs.getOfferTextColor(context)
                )
            )

            // Index 0 matches the unchecked state and index 1 the checked one, so the box tint is
            // white when unchecked and the primary color when checked.
            val states = arrayOf(
                intArrayOf(-android.R.attr.state_checked),
                intArrayOf(android.R.attr.state_checked)
            )

            val colors = intArrayOf(
                ContextCompat.getColor(context, R.color.white),
                AppSession.SessionPrefs.getPrimaryColor(context)
            )

            doNotShowAnymore.supportButtonTintList = ColorStateList(states, colors)
        }
    }

    private fun createButtonBackground(context: Context, accentColor: Int): Drawable {
        return DiscountDrawables.createTintedDrawable(
            context,
            R.drawable.rounded_discount_price_background,
            accentColor
        )
    }

    /**
     * Holds the fragment directly and writes its private fields, building the list model and
     * adapter each time new data arrives.
     */
    class ReorderFragmentObserver constructor(
        private val context: Context,
        private val fragment: ReorderFragment
    ) : Observer<Tagged<List<ReorderItemModel>>> {

        override fun onChanged(t: Tagged<List<ReorderItemModel>>?) {

            // A null Tagged is ignored and the progress bar keeps showing; a null value hides the
            // progress bar but builds no list.
            if (t != null) {
                fragment.progressBarLayout.visibility = View.GONE
                val items = t.value
                if (items != null) {
                    fragment.reorderModel =
                        ReorderListModel(
                            items
                        )

                    // The hint appears only for a non-empty list whose hint has not been confirmed
                    // before; otherwise onGotItClicked hides it.
                    if (items.isNotEmpty()) {
                        if (!AppSession.SessionPrefs.getBooleanPref(
                                context,
                                "reorder_hint_confirmed_key"
                            )
                        ) {
                            fragment.hintLayout.visibility = View.VISIBLE
                        } else {
                            fragment.onGotItClicked()
                        }
                    } else {
                        fragment.onGotItClicked()
                    }

                    // A basket restaurantId of 0 or below leaves selectedIndex at its value in the
                    // new model.
                    if (fragment.basket != null && fragment.basket!!.restaurantId > 0) {
                        fragment.reorderModel.selectedIndex =
                            fragment.basket!!.restaurantId
                    }

                    fragment.listener =
                        ReorderAdapter(
                            context,
                            fragment,
                            fragment.reorderModel
                        )
                    fragment.reorderRecyclerView.adapter = fragment.listener
                    fragment.updateBottomOptions()
                }
            }
        }
    }

    /**
     * Only an order whose paid flag is true changes the basket, but the adapter refresh and bottom
     * options update below run for every call.
     */
    override fun onReorder(orderHistoryModel: OrderHistory) {

        orderHistoryModel.let {
            if (it.paid) {
                AnalyticsManager.getInstance()
                    .logEventWithBundle("Add reorder", null)
                FirebaseTracker.getInstance().logEventSanitized("Add reorder")

                reorderModel.selectedIndex = it.restaurantId

                // An existing basket keeps its items and only has its comment cleared when it
                // already has items; with no basket, a new one is built for the order's restaurant
                // with an empty item list and the order's customizeOrder as comment.
                basket?.let { basket ->

                    if (!basket.items.isNullOrEmpty()) {
                        basket.setComment("")
                    }

                } ?: run {
                    // a new basket for the ordered restaurant
                    basket = BasketModel(it.extraInfo!!)
                    basket!!.setItems(ArrayList())
                    basket!!.setComment(it.customizeOrder)
                }

                context?.let { context ->
                    viewModel.addOrderToBasket(context, basket!!, it)
                }
            }
        }

        listener?.apply {
            setReorderModel(this@ReorderFragment.reorderModel)
        }

        updateBottomOptions()
    }

    private fun updateBottomOptions() {

        // Copied to a local so the null and empty checks smart-cast the value.
        val basket = basket
        if (basket == null || basket.items.isNullOrEmpty()) {
            reorderBottomOptions.visibility = View.GONE
        } else {
            reorderBottomOptions.visibility = View.VISIBLE
            basketPrice.text = getBasketPriceText()
        }
    }

    /**
     * Returns an empty string when no currency is found for the basket's restaurant or no price
     * can be formatted. Both basket and restaurants must be non-null here, which
     * updateBottomOptions ensures for basket.
     */
    private fun getBasketPriceText(): String {

        val name = OrderHistoryViewModel.getRestaurantCurrency(basket!!, restaurants!!)
        if (name != null) {
            val priceText = basket?.let { Localization.formatPrice(it.totalPrice, name, false) }
            if (priceText != null) {
                return priceText
            }
        }

        return ""
    }

    /**
     * A successful basket screen result carries the updated basket under "basket_item_key"; a
     * cancelled result or any return from the menu reloads the basket saved before launching.
     * data!! throws if a successful result has no intent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REORDER_ORDER_CODE && resultCode == Activity.RESULT_OK) {
            basket = data!!.getParcelableExtra("basket_item_key")
        } else {
            loadBasket()
        }

        // An empty basket is treated as no basket, so the following reset and the hidden bottom
        // bar apply to it too.
        if (basket != null && (basket!!.items.isNullOrEmpty())) {
            basket = null
        }

        if (basket == null) {
            // With no basket, the selection is cleared with -1 and every type 2 entry has its
            // order's paid flag set to false; order!! assumes every type 2 entry has an order.
            reorderModel.selectedIndex = -1
            if (!reorderModel.items.isNullOrEmpty()) {
                reorderModel.items!!.forEach {
                    if (it.type == 2) {
                        it.order!!.paid = false
                    }
                }
            }

            listener?.apply {
                setReorderModel(this@ReorderFragment.reorderModel)
            }

        }

        updateBottomOptions()
    }

    /**
     * The cast requires the host activity to be a HomeActivity, or a ClassCastException is thrown.
     */
    override fun trackScreen() {
        AnalyticsManager.getInstance()
            .logEventWithBundle("See reorder list", null)
        FirebaseTracker.getInstance()
            .logEventSanitized("See reorder list")
        AnalyticsManager.getInstance().trackScreen("Reorder screen")
        activity?.let {
            FirebaseTracker.getInstance()
                .trackScreen(it as HomeActivity, "Reorder screen")
        }
    }

    /**
     * The confirmation is stored only when the checkbox is ticked, so an unticked tap hides the
     * hint just for this time.
     */
    private fun onGotItClicked() {
        if (doNotShowAnymore.isChecked) {
            context?.let {
                AppSession.SessionPrefs.putBooleanPref(
                    it,
                    "reorder_hint_confirmed_key",
                    true
                )
            }
        }
        hintLayout.visibility = View.GONE
    }

    /**
     * Does nothing when there is no basket, no restaurant group matches it, or categorize returns
     * null. The basket is saved to the session before launching, so a cancelled result reloads the
     * same basket.
     */
    private fun onBasketClicked() {

        activity?.let { activity ->
            basket?.let {
                OrderHistoryViewModel.findRestaurantGroup(activity, restaurants!!, it)?.let { restaurant ->
                    AppSession.SessionPrefs.saveBasket(activity, it)
                    TableStateInfo.categorize(restaurants)?.let { tableState ->

                        AnalyticsManager.getInstance()
                            .logEventWithBundle("Go to basket from reorder", null)
                        FirebaseTracker.getInstance()
                            .logEventSanitized("Go to basket from reorder")

                        startActivityForResult(
                            Intent(context, BasketActivity::class.java).apply {
                                putExtra("basket_item_key", it)
                                putExtra("restaurant_model", restaurant)
                                putExtra("reorder_key", true)
                                putExtra("family_type_key", tableState)
                            },
                            REORDER_ORDER_CODE
                        )
                    }
                }
            }
        }
    }

    /**
     * Follows the same checks and session save as onBasketClicked but logs no analytics event and
     * uses MENU_REQUEST_CODE, so the returned basket comes from the session.
     */
    private fun onMenuClicked() {

        activity?.let { activity ->
            basket?.let {
                OrderHistoryViewModel.findRestaurantGroup(activity, restaurants!!, it)?.let { restaurant ->
                    AppSession.SessionPrefs.saveBasket(activity, it)

                    TableStateInfo.categorize(restaurants)?.let { tableState ->
                        startActivityForResult(
                            Intent(activity, RestaurantMenuActivity::class.java).apply {
                                putExtra("restaurant_model", restaurant)
                                putExtra("family_type_key", tableState)
                                putExtra("basket_item_key", it)
                            },
                            MENU_REQUEST_CODE
                        )
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
