/*
 * Pairs one price with the price levels grouped under it.
 */
package com.jalnetro.jalnetro.menu.sorting.model

class PriceLevelGroup {
    var price: Double = 0.toDouble()

    var levels: ArrayList<PriceLevelModel>? = null
}
