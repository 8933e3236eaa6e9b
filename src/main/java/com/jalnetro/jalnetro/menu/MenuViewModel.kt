/*
 * Keeps the restaurant menu and the customer's basket in LiveData for the UI. loadMenu fetches the
 * menu through the restaurant API and publishes either the menu or an error code as a Tagged
 * value. The caller must set the basket LiveData and its value before addMenuItem, getBasket or
 * updateBasket run, because each of them reads it with !!. Basket edits are priced through
 * BasketPricing, then updateBasket saves the basket to AppSession and publishes it.
 */
package com.jalnetro.jalnetro.menu

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jalnetro.jalnetro.basket.BasketPricing
import com.jalnetro.jalnetro.basket.model.BasketModel
import com.jalnetro.jalnetro.api.ApiManager
import com.jalnetro.jalnetro.model.MenuCategoryList
import com.jalnetro.jalnetro.callback.ResponseListener
import com.jalnetro.jalnetro.menu.model.MenuItemModel
import com.jalnetro.jalnetro.util.AppSession
import com.jalnetro.jalnetro.util.Tagged

/**
 * A specialized view model to access and store the menu
 */
class MenuViewModel : ViewModel() {
    private var menuLiveData: MutableLiveData<Tagged<MenuCategoryList>>? = null
    @JvmField
    var basket: MutableLiveData<BasketModel>? = null
    fun loadMenu(context: Context, restaurantId: String):
            MutableLiveData<Tagged<MenuCategoryList>> {
        // A new LiveData and request are made only on the first call or after a load that ended
        // with an error code. While a load is still in flight (value null), or once a menu has
        // loaded, the cached LiveData is returned without a new request.
        if (menuLiveData == null
                || menuLiveData!!.value?.code != null) {
            menuLiveData = MutableLiveData()
            ApiManager.getInstance().restaurantApi.fetchMenu(
                    context, restaurantId,
                    object : ResponseListener<MenuCategoryList> {
                        override fun onResponse(response: MenuCategoryList) {
                            if (!response.isEmpty()) {
                                menuLiveData!!.value = Tagged(response, null)
                            } else {
                                // empty menu
                                postError(1004)
                            }
                        }

                        override fun onError(code: Int) {
                            postError(code)
                        }
                    })
        }
        return menuLiveData!!
    }

    /**
     * Publishes no data together with the code, and that non-null code makes the next loadMenu
     * call fetch again.
     */
    private fun postError(code: Int) {
        menuLiveData!!.value = Tagged(null, code)
    }

    /**
     * Raises the passed item's own counter first. It then sets the matching basket entry to its
     * current quantity plus one (2 becomes 3), or adds a copy with count 1. If items is null
     * nothing is added, but the basket is still saved and published.
     */
    fun addMenuItem(context: Context, menuItem: MenuItemModel) {
        menuItem.numberOfItemsInBasket++
        val basket = this.basket!!.value!!
        val items = basket.items
        if (items != null) {
            // Matching relies on MenuItemModel equality, so the basket holds copies that must
            // compare equal to the menu's items.
            val exists = items.contains(menuItem)
            if (exists) {
                // item is already in the basket: raise its count
                val basketItem = BasketPricing.findBasketItem(basket, menuItem)
                basketItem?.numberOfItemsInBasket =
                        BasketPricing.getItemQuantity(basket, menuItem) + 1
                BasketPricing.recalculateBasket(context, basket)
            } else {
                val basketItem = menuItem.copy()
                basketItem.numberOfItemsInBasket = 1 // first one in the basket
                (items as ArrayList<MenuItemModel>).add(basketItem)
                BasketPricing.recalculateBasket(context, basket)
            }
        }
        updateBasket(context, basket)
    }

    fun getBasket(): BasketModel {
        return basket!!.value!!
    }

    fun updateBasket(context: Context, basket: BasketModel?) {
        AppSession.saveBasket(context, basket)
        this.basket!!.value = basket
    }
}
