/*
 * Callback through which a list row reports the restaurant the user picked.
 */
package com.jalnetro.jalnetro.data

import com.jalnetro.jalnetro.data.model.RestaurantListModel

interface RestaurantSelectListener {
    fun onRestaurantSelected(restaurant: RestaurantListModel)
}
