/*
 * Pairs a menu category list with restaurant details in one data value.
 */
package com.jalnetro.jalnetro.order.reorder

import com.jalnetro.jalnetro.model2.MenuCategory
import com.jalnetro.jalnetro.model2.RestaurantDetails

data class ReorderMenuModel(val menu: ArrayList<MenuCategory>,val restaurant: RestaurantDetails)
