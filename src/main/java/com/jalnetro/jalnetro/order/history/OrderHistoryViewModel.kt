package com.jalnetro.jalnetro.order.history

import android.content.Context
import android.text.format.DateUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jalnetro.jalnetro.api.ApiManager
import com.jalnetro.jalnetro.model.OrderList
import com.jalnetro.jalnetro.model2.OrderHistory
import com.jalnetro.jalnetro.model2.RestaurantDetails
import com.jalnetro.jalnetro.callback.ResponseListener
import com.jalnetro.jalnetro.order.OrderUtil
import com.jalnetro.jalnetro.util.Tagged
import com.jalnetro.jalnetro.util.TimestampUtils

/**
 * Holds one combined, newest-first order list across all given restaurants.
 */
class OrderHistoryViewModel : ViewModel() {

    private var ordersLiveData: MutableLiveData<Tagged<List<OrderHistory>>>? = null
    private var orders: ArrayList<OrderHistory> = ArrayList()

    /**
     * Removes orders and re-fetch them.
     *
     * @param context Application context.
     * @param restaurants List of restaurants whose orders to summary.
     */
    fun refresh(context: Context, restaurants: ArrayList<RestaurantDetails>) {
        // Cleared first so refetched responses are not appended to the old ones.
        orders.clear()
        fetchRestaurantOrders(context, restaurants)
    }

    /**
     * Returns order list or make a fetch from network.
     *
     * @param context Application context.
     * @param restaurants Restaurants whose orders to load.
     *
     * @return Live data observable.
     */
    fun loadOrders(
        context: Context,
        restaurants: ArrayList<RestaurantDetails>
    ): MutableLiveData<Tagged<List<OrderHistory>>> {
        // Only the first call fetches. Later calls return the cached LiveData.
        if (ordersLiveData == null) {
            ordersLiveData = MutableLiveData()
            fetchRestaurantOrders(context, restaurants)
        }
        return ordersLiveData as MutableLiveData<Tagged<List<OrderHistory>>>
    }

    private fun fetchRestaurantOrders(context: Context, list: ArrayList<RestaurantDetails>) {
        // Only successful responses count down. After an error, this fetch publishes the error but
        // never the list. An empty restaurant list fetches and publishes nothing.
        var remaining = list.size
        list.forEach { restaurant ->
            ApiManager.getInstance().restaurantApi.fetchOrderHistory(
                context,
                restaurant.restaurantId.toString(),
                object : ResponseListener<OrderList> {
                    override fun onResponse(response: OrderList) {
                        // Responses arrive in any order. Sorting after each append keeps the list
                        // newest first.
                        attachRestaurantOrders(response, restaurant)
                        remaining--

                        // Publish once every restaurant has answered.
                        if (remaining == 0) {
                            // A copy, so that a refresh does not change the shown list under its adapter.
                            ordersLiveData!!.setValue(Tagged(ArrayList(orders), null))
                        }
                    }

                    override fun onError(i: Int) {
                        postError(i)
                    }
                })
        }
    }

    private fun attachRestaurantOrders(list: OrderList, restaurant: RestaurantDetails) {
        list.forEach { orderHistory ->
            orderHistory.extraInfo = restaurant
            orderHistory.notes = restaurant.country?.code
            orderHistory.date = orderHistory.creationDate?.let { TimestampUtils.parseTimestamp(it) }
            orderHistory.sequence = OrderUtil.getTotalQuantity(orderHistory.categories)
        }
        orders.addAll(list)
        orders.sortWith(OrderDateComparator())

        // Only the three newest orders are checked, e.g. indices 0..2 of five.
        val limit = if (orders.size > 3) {
            3
        } else {
            orders.size
        }

        for (i in 0 until limit) {
            if (orders[i].completed && !orders[i].canceled) {
                // An order without a parsed creation date is not today's.
                if (orders[i].date?.let { DateUtils.isToday(it.time) } == true) {
                    val openingInfo = orders[i].extraInfo?.openingTimeInfo?.nextOpeningTime

                    if (OrderTimeUtils.isDueSoon(orders[i], openingInfo, true)) {
                        orders[i].confirmed = true
                    }
                }
            }
        }
    }

    private fun postError(code: Int) {
        ordersLiveData!!.setValue(Tagged(null, code))
    }

    /**
     * Order time ordering comparator, newest first.
     */
    private class OrderDateComparator : Comparator<OrderHistory> {
        override fun compare(o1: OrderHistory, o2: OrderHistory): Int {
            // compareValues ranks null lowest. Swapping the arguments sorts newest first with null
            // dates last.
            return compareValues(o2.date, o1.date)
        }
    }
}
