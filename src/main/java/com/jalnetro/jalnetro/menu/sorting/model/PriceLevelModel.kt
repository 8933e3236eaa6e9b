/*
 * One price level: its price, sort position and whether it is active.
 */
package com.jalnetro.jalnetro.menu.sorting.model

data class PriceLevelModel(

    var orderBy: Int,

    var price: Double,

    var isActive: Boolean)
