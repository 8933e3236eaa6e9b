/*
 * Holds two nullable LiveData fields on a ViewModel; neither is created here, so a caller must
 * assign them before observing.
 */
package com.jalnetro.jalnetro.onboarding.home

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jalnetro.jalnetro.data.model.RestaurantListModel

class TableStateViewModel : ViewModel()
{
    companion object
    {
    }

    var table: MutableLiveData<RestaurantListModel>? = null
    var tableState: MutableLiveData<Int>? = null
}
