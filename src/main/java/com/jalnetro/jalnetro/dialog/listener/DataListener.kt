/*
 * Callback contract for receiving a loaded restaurant list model.
 */
package com.jalnetro.jalnetro.dialog.listener

import com.jalnetro.jalnetro.data.model.RestaurantListModel

interface DataListener {
    fun onDataLoaded(restaurant : RestaurantListModel)
}
