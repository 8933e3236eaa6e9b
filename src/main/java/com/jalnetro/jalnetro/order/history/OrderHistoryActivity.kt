/*
 * Displays the user's past orders across the restaurants passed in the launching intent, backed by
 * OrderHistoryViewModel. onCreate reads the restaurant list, shows the progress layout and
 * observes the view model's live data. OrderHistoryObserver hides the progress layout, then shows
 * either the error code or the order count, and passes the list to updateOrders, which builds the
 * adapter once and afterwards swaps in each new list. Swipe-to-refresh and NotificationEvent posts
 * start a refetch whose result arrives through the same live data. The restaurants field must be
 * set before refresh or openOrder runs.
 */
package com.jalnetro.jalnetro.order.history

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.jalnetro.jalnetro.BaseActivity
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.analytics.AnalyticsManager
import com.jalnetro.jalnetro.analytics.FirebaseTracker
import com.jalnetro.jalnetro.model2.OrderHistory
import com.jalnetro.jalnetro.model2.RestaurantDetails
import com.jalnetro.jalnetro.notifications.NotificationEvent
import com.jalnetro.jalnetro.order.active.activity.OrderConfirmationActivity
import com.jalnetro.jalnetro.order.history.adapter.OrderHistoryAdapter
import com.jalnetro.jalnetro.util.Tagged
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Show all user Orders from all restaurants that user visited.
 */

class OrderHistoryActivity : BaseActivity(), OrderHistoryView {
    /**
     * Stays null until a non-null order list arrives; updateOrders creates it then and reuses it
     * for later emissions.
     */
    private var adapter: OrderHistoryAdapter? = null

    private lateinit var viewModel: OrderHistoryViewModel
    /**
     * Used for fetching and refreshing orders, and for matching an order's restaurantId in
     * openOrder.
     */
    private lateinit var restaurants: ArrayList<RestaurantDetails>

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var numberOfOrders: TextView
    private lateinit var progressBarLayout: LinearLayout
    private lateinit var orderHistoryList: RecyclerView

    override fun setListeners() {
        findViewById<ImageView>(R.id.backIconImageView).setOnClickListener { onBackPressed() }

        // The result code tells the caller which screen to show next.
        backView.setOnClickListener {
            // The back view returns -6 and the orders view returns -8; the caller must match these
            // exact values.
            setResult(-6, null)
            finish()
        }

        ordersView.setOnClickListener {
            setResult(-8, null)
            finish()
        }

        swipeRefreshLayout.setOnRefreshListener {
            // The spinner is cleared at once, not when the fetch finishes; the list updates when
            // the live data emits again.
            viewModel.refresh(this, restaurants)
            swipeRefreshLayout.isRefreshing = false
        }
    }

    override fun onStart() {
        super.onStart()
        // Registered only while started, so events posted while the activity is stopped trigger no
        // refresh here.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * @param event Incoming notification event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: NotificationEvent) {
        // Refetches orders for every restaurant; the result reaches the observer registered in
        // onCreate.
        viewModel.refresh(this, restaurants)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initLayout()
        // The launching intent must carry this extra.
        restaurants = intent.getParcelableArrayListExtra("restaurant_list_key")
        // The same view model survives configuration changes, so loadOrders fetches only the first
        // time and afterwards just returns the existing live data.
        viewModel = ViewModelProviders.of(this).get(OrderHistoryViewModel::class.java)
        // Hidden again by the observer on the first emission, whether error or data.
        progressBarLayout.visibility = View.VISIBLE
        viewModel.loadOrders(this, restaurants)
            .observe(this, OrderHistoryObserver(this))
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_order_history
    }

    override fun bindViews() {
        super.bindViews()
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)
        numberOfOrders = findViewById(R.id.numberOfOrdersTextView)
        progressBarLayout = findViewById(R.id.progressBarLayout)
        orderHistoryList = findViewById(R.id.orderHistoryRecyclerView)
        orderHistoryList.layoutManager = LinearLayoutManager(this)
    }

    override fun applyTheme() {
        resetTabs()
        selectTab(
            findViewById(R.id.profileImageView),
            findViewById(R.id.profileTextView),
            R.drawable.ic_user_alt_solid
        )
    }

    override fun trackScreen() {
        AnalyticsManager.getInstance().logEventWithBundle("Orders history list", null)
        FirebaseTracker.getInstance().logEventSanitized("Orders history list")
        AnalyticsManager.getInstance().trackScreen("Order history screen")
        FirebaseTracker.getInstance().trackScreen(this, "Order history screen")
    }

    /**
     * Opens the confirmation screen only when a restaurant in the intent list has the order's
     * restaurantId, once per match; orderId must be non-null.
     */
    override fun openOrder(orderHistoryModel: OrderHistory) {
        for (restaurant in restaurants) {
            if (restaurant.restaurantId == orderHistoryModel.restaurantId) {
                OrderConfirmationActivity.start(this, orderHistoryModel.orderId!!, false, 0)
            }
        }
    }

    /**
     * Observed with the activity as lifecycle owner, so delivery stops once the activity is
     * destroyed.
     */
    private class OrderHistoryObserver(private val activity: OrderHistoryActivity) :
        Observer<Tagged<List<OrderHistory>>?> {
        override fun onChanged(data: Tagged<List<OrderHistory>>?) {
            data?.apply {
                activity.progressBarLayout.visibility = View.GONE

                // A non-null code marks a failed fetch; the error is shown and the count and list
                // keep their previous contents.
                code?.let {
                    handleError(activity, it)
                    return
                }

                val orders = value
                // The count is both the plural selector and the format argument, so 1 order picks
                // the singular form filled with 1.
                orders?.let {
                    val numberOfOrder = orders.size
                    activity.numberOfOrders.text = activity.resources.getQuantityString(
                        R.plurals.number_of_orders,
                        numberOfOrder,
                        numberOfOrder
                    )
                }

                // Also reached when value is null; updateOrders then leaves an existing adapter
                // unchanged.
                updateOrders(activity, data)
            }
        }
    }

    companion object {

        private fun handleError(activity: OrderHistoryActivity, code: Int) {
            activity.showError(code)
        }

        private fun updateOrders(
            activity: OrderHistoryActivity,
            data: Tagged<List<OrderHistory>>
        ) {
            val orders = data.value
            if (activity.adapter != null) {
                activity.adapter?.apply {
                    if (orders != null) {
                        // The cast relies on the view model publishing an ArrayList copy.
                        orderList = orders as ArrayList<OrderHistory>
                        notifyDataSetChanged()
                    }
                }
            } else {
                // With no orders the adapter stays null, so the next emission comes through this
                // branch again.
                activity.adapter = if (orders != null) {
                    OrderHistoryAdapter(
                        activity,
                        activity,
                        orders as ArrayList<OrderHistory>
                    )
                } else {
                    null
                }
                activity.orderHistoryList.adapter = activity.adapter
            }
        }
    }
}
