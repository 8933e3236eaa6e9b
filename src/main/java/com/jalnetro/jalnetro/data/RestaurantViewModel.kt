/*
 * Keeps the restaurant list LiveData that PickRestaurantFragment observes, and rebuilds it from
 * the family fetched through ApiManager. Each value is a Tagged holding either a list with a null
 * code or a null list with an error code. The caller must create restaurantsLiveData first:
 * loadRestaurants does nothing while it is null, and buildRestaurantList throws.
 */
package com.jalnetro.jalnetro.data

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jalnetro.jalnetro.PhoenixApplication
import com.jalnetro.jalnetro.api.ApiManager
import com.jalnetro.jalnetro.callback.ResponseListener
import com.jalnetro.jalnetro.model.FamilyModel
import com.jalnetro.jalnetro.model2.RestaurantDetails
import com.jalnetro.jalnetro.data.model.RestaurantListModel
import com.jalnetro.jalnetro.util.Tagged

class RestaurantViewModel : ViewModel() {
    /**
     * Created by the fragment rather than here, so a non-null value shows that the initial list
     * has already been built.
     */
    internal var restaurantsLiveData: MutableLiveData<Tagged<ArrayList<RestaurantListModel>>?>? = null

    fun loadRestaurants(context: Context, mode: Int = 0) {
        if (restaurantsLiveData != null) {
            // The family whose restaurants are refetched comes from the application's stored
            // family id.
            val familyId = PhoenixApplication.getFamilyId(context)
            ApiManager.getInstance().familyApi.fetchFamily(context, familyId, object : ResponseListener<FamilyModel> {
                override fun onResponse(response: FamilyModel) {
                    // The fetched list keeps the fragment's filter: delivery (1) or takeaway (2).
                    buildRestaurantList(context, response.restaurants?.filterTo(ArrayList()) { offers(it, mode) })
                }
                override fun onError(code: Int) {
                    // The fragment shows this code on the error screen.
                    restaurantsLiveData!!.value = Tagged(null, code)
                }
            })
        }
    }

    /**
     * @param restaurants list of restaurants
     */
    internal fun buildRestaurantList(context: Context, restaurants: ArrayList<RestaurantDetails>?) {
        // A null list posts nothing, so observers keep the previous value.
        if (restaurants != null) {
            val restaurantsList = ArrayList<RestaurantListModel>()
            for (restaurant in restaurants) {
                // only restaurants with a next opening time are listed
                restaurant.openingTimeInfo?.nextOpeningTime?.let {
                    val listModel = RestaurantListModel(context, restaurant)
                    restaurantsList.add(listModel)
                }
            }
            // An empty result is still posted as a success; for example, if every restaurant lacks
            // a next opening time, the list shows no rows.
            restaurantsLiveData!!.value = Tagged(restaurantsList, null)
        }
    }

    companion object {
        /** Whether the restaurant offers the mode: delivery (1) or takeaway (2); any other mode keeps all. */
        internal fun offers(restaurant: RestaurantDetails, mode: Int): Boolean = when (mode) {
            1 -> restaurant.canDelivery
            2 -> restaurant.canTakeaway
            else -> true
        }
    }
}
