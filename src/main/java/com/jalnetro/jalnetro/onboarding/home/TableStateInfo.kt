package com.jalnetro.jalnetro.onboarding.home

import com.jalnetro.jalnetro.model2.RestaurantDetails

class TableStateInfo
{
    companion object
    {
//--------------------------------------------------------------------------
//
        //return the table state value according to what we receive as a parameter
        fun categorize(table:ArrayList<RestaurantDetails>?):Int?
        {
            // A null list gives null, not a state; otherwise empty is 0, one entry is 1, two or
            // more is 2.
            return table?.let {
                when(it.size)
                {
                    0 ->
                        0
                    1 ->
                        1
                    else -> 2
                    }
            }
        }
    }
}
