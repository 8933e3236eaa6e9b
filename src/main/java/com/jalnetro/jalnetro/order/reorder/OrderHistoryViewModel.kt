/*
 * Builds a reorder list from the order histories of one or more restaurants, and copies a chosen
 * past order back into a basket. Loading runs in two stages of parallel requests: each
 * restaurant's menu is fetched into menus, and only when all menus have arrived are the order
 * histories fetched into orders. A captured counter tracks each stage. When the last history
 * arrives, rebuildGroups keeps only orders whose categories, items and add-ons still exist on the
 * current menu, prices them against that menu, and posts the result through ordersLiveData.
 * collectMenuItems rebuilds an order as menu item models with its ordered options selected; both
 * the totals and addOrderToBasket depend on it, so both need the menu stage to have finished.
 */
package com.jalnetro.jalnetro.order.reorder

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jalnetro.jalnetro.addon.MenuAddOnHelper
import com.jalnetro.jalnetro.api.ApiManager
import com.jalnetro.jalnetro.callback.ResponseListener
import com.jalnetro.jalnetro.model.MenuCategoryList
import com.jalnetro.jalnetro.model.OrderList
import com.jalnetro.jalnetro.model2.MenuAddon
import com.jalnetro.jalnetro.model2.MenuCategory
import com.jalnetro.jalnetro.model2.OrderCategory
import com.jalnetro.jalnetro.model2.OrderHistory
import com.jalnetro.jalnetro.model2.RestaurantDetails
import com.jalnetro.jalnetro.basket.BasketPricing
import com.jalnetro.jalnetro.basket.model.BasketModel
import com.jalnetro.jalnetro.data.model.RestaurantListModel
import com.jalnetro.jalnetro.menu.model.MenuItemModel
import com.jalnetro.jalnetro.menu.display.MenuItemBuilder
import com.jalnetro.jalnetro.menu.display.PriceFormatter
import com.jalnetro.jalnetro.order.OrderUtil
import com.jalnetro.jalnetro.util.TimestampUtils
import com.jalnetro.jalnetro.util.Tagged

class OrderHistoryViewModel : ViewModel() {

    /**
     * Must be assigned before loadMenus, since every result and error goes through it with
     * !!. Each value carries either the grouped list or an error code, never both.
     */
    var ordersLiveData: MutableLiveData<Tagged<List<ReorderItemModel>>>? = null

    /**
     * One entry per successful menu response, pairing the menu with its restaurant.
     * isOrderAvailable and collectMenuItems look up an order's restaurant here, so an order whose
     * restaurant has no entry counts as unavailable and yields no menu items.
     */
    private val menus = ArrayList<ReorderMenuModel>()
    /**
     * Rows for the view: either order rows alone, or restaurant header rows each followed by that
     * restaurant's order rows. The same list instance is posted on every order response.
     */
    private val groups = ArrayList<ReorderItemModel>()
    /**
     * Every fetched order of every restaurant, re-sorted newest first after each addOrders call;
     * rebuildGroups reads it through ReorderUtils.limitOrdersHistory.
     */
    private val orders = ArrayList<OrderHistory>()

    /** A new LiveData for this load; the reorder tab observes it. */
    fun fetchReorderItems(context: Context, restaurants: ArrayList<RestaurantDetails>): MutableLiveData<Tagged<List<ReorderItemModel>>> {
        // Callbacks read the field at the moment they fire, so their values go to the LiveData
        // most recently created here.
        ordersLiveData = MutableLiveData()
        loadMenus(context, restaurants)
        return ordersLiveData!!
    }

    /**
     * Starts the first stage. With an empty restaurant list no request is made, the order stage
     * never starts and the LiveData gets no value. menus fills in the order the responses arrive,
     * not in list order.
     */
    fun loadMenus(context: Context, restaurants: ArrayList<RestaurantDetails>) {
        // the menus of all restaurants are needed before the orders can be checked
        var remainder = restaurants.size
        for (restaurant in restaurants) {
            val id = restaurant.restaurantId.toString()
            // Every listener in this loop captures and shares the same remainder, which reaches
            // zero only after every menu request has succeeded.
            ApiManager.getInstance().restaurantApi.fetchMenu(context, id, object : ResponseListener<MenuCategoryList> {
                override fun onResponse(response: MenuCategoryList) {
                    menus.add(ReorderMenuModel(response, restaurant))
                    // Example with three restaurants: the responses take remainder from 3 to 2, 1
                    // and 0, and only the third response starts the order stage, whichever
                    // restaurant it belongs to.
                    remainder--

                    if (remainder == 0) loadOrdersForRestaurants(context, restaurants)
                }

                // An error posts its code but does not count down, so after any failed menu
                // request the order stage never starts for this load.
                override fun onError(v: Int) {
                    postError(v)
                }
            })
        }
    }

    /**
     * Second stage, with the same counting as loadMenus. It starts only once menus holds every
     * restaurant's menu, which isOrderAvailable and computeItemsTotal need.
     */
    private fun loadOrdersForRestaurants(
        context: Context,
        restaurants: ArrayList<RestaurantDetails>
    ) {
        var remainder = restaurants.size
        for (restaurant in restaurants) {
            val id = restaurant.restaurantId.toString()
            ApiManager.getInstance().restaurantApi.fetchOrderHistory(context, id, object : ResponseListener<OrderList> {
                // LiveData.setValue must run on the main thread, so these responses, and
                // postError, have to be delivered there.
                override fun onResponse(response: OrderList) {
                    addOrders(response, restaurant)
                    remainder--
                    // the groups are built once the orders of every restaurant have arrived
                    if (remainder == 0)
                        rebuildGroups(context, restaurants)

                    // Runs after every response, not only the last. Earlier responses post groups
                    // as it stands without rebuilding (empty on a first load), and the last one
                    // posts the rebuilt rows, so with two restaurants the observer sees two
                    // values.
                    ordersLiveData!!.setValue(Tagged(groups, null))
                }

                // A failed history leaves remainder above zero, so the groups are not rebuilt for
                // this load.
                override fun onError(v: Int) {
                    postError(v)
                }
            })
        }
    }

    /**
     * Fills the error half of Tagged with a null list; the observer gets one such value per failed
     * request.
     */
    private fun postError(v: Int) {
        ordersLiveData!!.value = Tagged(null, v)
    }

    /**
     * The restaurant count selects the layout: exactly one gives a flat list of order rows, and
     * any other count gives header rows. An order is kept only if isOrderAvailable passes, and its
     * totalAmount is then overwritten with the menu-based total, so the row shows current menu
     * prices rather than the stored amount.
     */
    private fun rebuildGroups(context: Context, restaurants: ArrayList<RestaurantDetails>) {
        if (restaurants.size == 1) {
            val history = ReorderUtils.limitOrdersHistory(orders)

            for (order in history) {
                val reOrder = ReorderItemModel(order)

                // Duplicates are judged by ReorderItemModel equality through contains, against the
                // rows already in groups.
                if (!groups.contains(reOrder) && isOrderAvailable(reOrder)) {
                    reOrder.order!!.totalAmount = computeItemsTotal(context, reOrder.order!!)
                    groups.add(reOrder)
                }
            }
        } else {
            // one header per restaurant, followed by its available orders
            val history = ReorderUtils.limitOrdersHistory(orders)

            for (restaurant in restaurants) {
                // The header is added first so it sits before its orders, and it is taken out
                // again below when none of this restaurant's orders pass.
                val groupModel = ReorderItemModel(restaurant.name)
                groups.add(groupModel)

                var hasItem = false
                // Collects this restaurant's rows separately, so duplicates are checked within one
                // restaurant only and the rows can be appended after the header in one step, in
                // the order history yields them.
                val set = java.util.ArrayList<ReorderItemModel>()
                for (order in history) {
                    if (order.restaurantId == restaurant.restaurantId) {
                        val reOrder = ReorderItemModel(order)

                        if (!set.contains(reOrder) && isOrderAvailable(reOrder)) {
                            reOrder.order!!.totalAmount = computeItemsTotal(context, reOrder.order!!)
                            set.add(reOrder)
                            hasItem = true
                        }
                    }
                }

                // Example: with restaurants A and B where none of B's orders pass, groups ends as
                // the A header followed by A's orders, with no B header.
                if (!hasItem) {
                    groups.remove(groupModel)
                } else {
                    groups.addAll(set)
                }
            }
        }
    }

    /**
     * Receives the OrderList response as an ArrayList of OrderHistory. Stamps each order with its
     * restaurant and that restaurant's country code, which buildMenuItems later passes to price
     * formatting.
     */
    private fun addOrders(orderList: ArrayList<OrderHistory>, restaurant: RestaurantDetails) {
        for (it in orderList) {
            it.extraInfo = (restaurant)
            // A restaurant without a country leaves notes null, and prices are then formatted
            // without a country.
            it.notes = restaurant.country?.code
            // An order without a creation date gets a null date.
            it.date =
                (if (it.creationDate != null) TimestampUtils.parseTimestamp(it.creationDate!!) else null)
            it.sequence = OrderUtil.getTotalQuantity(it.categories)
        }

        // The whole list is re-sorted after each response, so the final order does not depend on
        // how responses interleave. compareValues with its arguments swapped sorts descending, and
        // because it ranks null below any value, orders with a null date end up last.
        orders.addAll(orderList)

        // newest orders first
        orders.sortWith(Comparator { o1, o2 -> compareValues(o2.date, o1.date) })
    }

    /**
     * Sums quantity times discounted price over each ordered item that pairs with a menu item
     * rebuilt by collectMenuItems, and writes price and title onto those ordered items. The result
     * is never null: it is 0.0 when no menu is loaded for the restaurant or nothing pairs.
     */
    private fun computeItemsTotal(context: Context, order: OrderHistory): Double? {
        var total = 0.0
        for (menuItem in collectMenuItems(context, order)) {
            val itemPrice = BasketPricing.calculateItemPrice(menuItem)

            // Each rebuilt menu item is compared with every ordered item of the same id, because
            // one order can hold the same item several times with different options; the add-on
            // check below decides which ordered item it pairs with.
            for (category in order.categories!!) {
                for (item in category!!.items!!) {
                    if (item.id == null) continue
                    if (item.id == menuItem.menuItemId) {
                        val addons = item.addons
                        val menuAddOns = menuItem.addons
                        // the menu item only counts when its selected add-ons are exactly the ordered ones
                        var matches: Boolean
                        // An ordered item with no add-on list pairs with any menu item of the same
                        // id.
                        if (addons != null) {
                            var selectedCount = 0
                            if (menuAddOns != null) {
                                for (addOn in menuAddOns) {
                                    if (addOn.addonItems != null) {
                                        for (addonItem in addOn.addonItems!!) {
                                            if (addonItem.isSelected) selectedCount++
                                        }
                                    }
                                }
                            }

                            // The count rejects a menu item with extra options selected, and the
                            // loop below rejects an ordered option that is on the menu but
                            // unselected. Example: with only option A selected on the menu item,
                            // an ordered item with [A] gives 1 = 1 and A selected, so it pairs;
                            // one with [B] also gives 1 = 1, but B is found unselected, so it does
                            // not.
                            if (selectedCount != addons.size) {
                                matches = false
                            } else {
                                matches = true
                                check@ for (addon in addons) {
                                    if (menuAddOns != null) {
                                        for (addOn in menuAddOns) {
                                            if (addOn.addonItems != null) {
                                                for (addonItem in addOn.addonItems!!) {
                                                    // Ordered options without an id still count toward
                                                    // addons.size above, but they are not checked here.
                                                    if (addon.optionId == null) continue
                                                    if (addonItem.restaurantMenuAddonItemId == addon.optionId && !addonItem.isSelected) {
                                                        matches = false
                                                        break@check
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            matches = true
                        }

                        if (matches) {
                            // item.price is overwritten with this per-unit price, which uses the
                            // discount buildMenuItems took from the menu category.
                            val price = PriceFormatter.discountPrice(itemPrice, menuItem.discount)
                            total += item.qty * price
                            item.price = price
                            item.title = menuItem.title
                        }
                    }
                }
            }
        }
        return total
    }

    /**
     * Returns false when no menu was loaded for the order's restaurant. Otherwise only the first
     * matching menu entry is checked, and the result is true only when every ordered category
     * passes. An order with an empty category list is therefore available.
     */
    private fun isOrderAvailable(reOrder: ReorderItemModel): Boolean {
        for (value in menus) {
            val menuList = value.menu
            if (reOrder.order!!.restaurantId == value.restaurant.restaurantId) {
                var available = true

                // The order's categories, and each category in it, must be non-null here.
                for (category in reOrder.order!!.categories!!) {
                    var menuAvailable = false

                    // A category passes only if a menu category with its id exists. If several
                    // menu categories share that id, the last one checked decides; a category
                    // whose item list is null passes once its id is found.
                    for (menuCategory in menuList) {
                        if (category!!.categoryId == menuCategory.categoryId) {

                            if (category.items != null) {
                                var menuItemAvailable = true

                                for (item in category.items!!) {
                                    // Starts false, so an ordered item with a null id, or with no
                                    // menu item of its id, makes the whole order unavailable.
                                    var addonAvailable = false

                                    if (menuCategory.menuItems != null) {
                                        for (menuItem in menuCategory.menuItems!!) {
                                            if (item.id == null) continue
                                            if (item.id == menuItem.menuItemId) {
                                                // Shortcut: an item ordered without options is
                                                // available when the menu item offers no add-ons.
                                                // The continue only moves on to the next menu item,
                                                // so addonAvailable stays true.
                                                if (item.addons == null || item.addons!!.isEmpty()) {
                                                    val addOns: List<MenuAddon>? =
                                                        MenuAddOnHelper.buildMenuAddOns(
                                                            menuItem,
                                                            menuCategory
                                                        )
                                                    if (addOns == null || addOns.isEmpty()) {
                                                        addonAvailable = true
                                                        continue
                                                    }
                                                }

                                                // Otherwise two checks must both hold: every ordered
                                                // option exists on the menu (found), and every
                                                // single-choice add-on on the menu has one of its
                                                // options in the order (temp).
                                                var found = true

                                                if (item.addons != null) {
                                                    // every ordered option has to exist in the menu
                                                    for (addon in item.addons!!) {
                                                        val addons: List<MenuAddon>? =
                                                            MenuAddOnHelper.buildMenuAddOns(
                                                                menuItem,
                                                                menuCategory
                                                            )
                                                        var tempFound = false

                                                        if (addons != null) {
                                                            for (addOn in addons) {
                                                                if (addOn.addonItems != null) {
                                                                    for (addonItem in addOn.addonItems!!) {
                                                                        if (addon.optionId == null) continue
                                                                        if (addon.optionId == addonItem.restaurantMenuAddonItemId) {
                                                                            tempFound = true
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                        found = found && tempFound
                                                    }
                                                }
                                                if (found) {
                                                    val addOnsModel: List<MenuAddon>? =
                                                        MenuAddOnHelper.buildMenuAddOns(
                                                            menuItem,
                                                            menuCategory
                                                        )
                                                    var temp = true
                                                    if (addOnsModel != null) {
                                                        for (addOnModel in addOnsModel) {
                                                            // a single-choice add-on needs one of its options in the order
                                                            if (addOnModel.isSelectOne) {
                                                                var selected = false
                                                                if (addOnModel.addonItems != null) {
                                                                    for (addonItem in addOnModel.addonItems!!) {
                                                                        if (item.addons != null) {
                                                                            for (addOn in item.addons!!) {
                                                                                if (addOn.optionId == null) continue
                                                                                if (addOn.optionId == addonItem.restaurantMenuAddonItemId) {
                                                                                    selected = true
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                                // Example: a menu item whose single-choice size
                                                                // add-on offers S and M fails here when ordered with
                                                                // no options, since neither size is in the order, so
                                                                // the whole order is hidden; ordered with [M], it
                                                                // passes.
                                                                temp = temp && selected
                                                            }
                                                        }
                                                    }

                                                    found = found && temp
                                                }

                                                // A later menu item with the same id in this
                                                // category overwrites this result.
                                                addonAvailable = found
                                            }
                                        }
                                    }

                                    menuItemAvailable = menuItemAvailable && addonAvailable
                                }

                                menuAvailable = menuItemAvailable
                            } else {
                                menuAvailable = true
                            }
                        }
                    }

                    available = available && menuAvailable
                }

                return available
            }
        }
        return false
    }

    /**
     * Each rebuilt menu item already in the basket, judged by MenuItemModel equality through
     * contains, has its quantity increased; any other item is added as a copy. Nothing is added
     * when basketModel.items is null, and with no menus loaded collectMenuItems returns nothing,
     * so the basket is only recalculated.
     */
    fun addOrderToBasket(context: Context, basketModel: BasketModel, orderHistoryModel: OrderHistory) {
        val menuItemArray = collectMenuItems(context, orderHistoryModel)

        for (menuItem in menuItemArray) {
            if (basketModel.items != null) {
                if (basketModel.items!!.contains(menuItem)) {
                    val item = BasketPricing.findBasketItem(basketModel, menuItem)
                    if (item != null) {
                        // Example: if BasketPricing.getItemQuantity reports 2 and the order line
                        // has 3, the basket item is set to 5. The basket is recalculated after
                        // each such merge.
                        val current = BasketPricing.getItemQuantity(basketModel, menuItem)
                        item.numberOfItemsInBasket = current + menuItem.numberOfItemsInBasket
                    }
                    BasketPricing.recalculateBasket(context, basketModel)
                } else {
                    // The cast below requires items to be an ArrayList at runtime; any other list
                    // type throws ClassCastException.
                    val item = menuItem.copy()
                    item.numberOfItemsInBasket = menuItem.numberOfItemsInBasket
                    (basketModel.items as ArrayList<MenuItemModel>).add(item)
                }
            }
        }

        // The final recalculation also covers items that were only appended.
        BasketPricing.recalculateBasket(context, basketModel)
    }

    /**
     * Builds one model for each pair of an ordered item and a menu item with the same id. It
     * searches every menu category whose id matches an ordered category, in every menu entry for
     * the order's restaurant. Returns an empty list when no menu for that restaurant is loaded;
     * the order's categories must be non-null.
     */
    private fun collectMenuItems(
        context: Context,
        orderHistoryModel: OrderHistory
    ): ArrayList<MenuItemModel> {
        val menuItemArray = ArrayList<MenuItemModel>()
        for (value in menus) {
            val menuList = value.menu
            if (orderHistoryModel.restaurantId == value.restaurant.restaurantId) {
                for (category in orderHistoryModel.categories!!) {
                    for (menuCategory in menuList) {
                        if (category!!.categoryId == menuCategory.categoryId) {
                            buildMenuItems(
                                category,
                                menuCategory,
                                context,
                                orderHistoryModel,
                                menuItemArray
                            )
                        }
                    }
                }
            }
        }
        return menuItemArray
    }

    companion object {

        /**
         * Appends to menuItemArray instead of returning, so collectMenuItems can gather items from
         * several categories into one list. Each model takes its quantity from the ordered item
         * and its discount from the menu category, and has its ordered options marked selected.
         */
        private fun buildMenuItems(
            category: OrderCategory,
            menuCategory: MenuCategory,
            context: Context,
            orderHistoryModel: OrderHistory,
            menuItemArray: java.util.ArrayList<MenuItemModel>
        ) {
            if (category.items != null) {
                for (item in category.items!!) {
                    if (menuCategory.menuItems != null) {
                        for (menuItem in menuCategory.menuItems!!) {
                            if (item.id == null) continue
                            if (item.id == menuItem.menuItemId) {
                                val newItem = menuItem.copy()

                // The menu item's title must be non-null here; an order without a country code is
                // priced without one.
                val menuItemModel = MenuItemModel(newItem.menuItemId,
                        newItem.title!!,
                        newItem.description,
                        newItem.price,
                        menuCategory.discount,
                        PriceFormatter.formatPrice(
                            context,
                            newItem,
                            orderHistoryModel.notes ?: "",
                            null
                        ),
                        MenuItemBuilder.resolveImageUrl(newItem, menuCategory),
                        MenuItemBuilder.resolveThumbnailUrl(newItem, menuCategory),
                        MenuAddOnHelper.buildMenuAddOns(newItem, menuCategory),
                        lastInCategory = false)

                                // The basket merge in addOrderToBasket and the total in
                                // computeItemsTotal both use this ordered quantity.
                                menuItemModel.numberOfItemsInBasket = item.qty

                                PriceFormatter.buildPriceInfo(newItem)

                                if (item.addons != null) {
                                    for (addon in item.addons!!) {
                                        // iterate over addons within menu
                                        if (menuItemModel.addons != null) {
                                            for (menuAddon in menuItemModel.addons!!) {
                                                // iterate over addons from order to find out the matches
                                                if (menuAddon.addonItems != null) {
                                                    for (addonItem in menuAddon.addonItems!!) {
                                                        if (addon.optionId == null) continue
                                                        // Options are matched by restaurantMenuAddonItemId;
                                                        // an ordered option with no match on the menu is
                                                        // ignored.
                                                        if (addon.optionId == addonItem.restaurantMenuAddonItemId) {
                                                            addonItem.isSelected = true
                                                            // For a price-level add-on, the selected option
                                                            // replaces the item's price and sets the size
                                                            // fields. The scan reruns after each match and keeps
                                                            // the last selected option in list order, so when
                                                            // two ordered options fall in one such add-on, the
                                                            // later-listed one wins. Selected options here need
                                                            // a non-null price and orderBy.
                                                            if (menuAddon.isPriceLevelOne) {
                                                                // find the selected size, name and option
                                                                for (subAddonItem in menuAddon.addonItems!!) {
                                                                    if (subAddonItem.isSelected) {
                                                                        val price = subAddonItem.price!!
                                                                        val orderBy = subAddonItem.orderBy!!
                                                                        menuItemModel.selectedSizeName = (subAddonItem.title)
                                                                        menuItemModel.selectedSize = (orderBy)
                                                                        menuItemModel.price = (price)
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                menuItemArray.add(menuItemModel)
                            }
                        }
                    }
                }
            }
        }

        /**
         * Returns the country code of the first restaurant whose id matches the basket's, or null
         * when none matches or that restaurant has no country. This is the same code addOrders
         * stores in each order's notes.
         */
        fun getRestaurantCurrency(basketModel: BasketModel, restaurants: ArrayList<RestaurantDetails>): String? {
            for (value in restaurants) {
                if (value.restaurantId == basketModel.restaurantId) {
                    return if (value.country != null) value.country!!.code else null
                }
            }

            return null
        }

        /**
         * Wraps the first restaurant whose id matches the basket's restaurant in a
         * RestaurantListModel, or returns null when none matches.
         */
        fun findRestaurantGroup(
            context: Context,
            restaurants: ArrayList<RestaurantDetails>,
            basketModel: BasketModel
        ): RestaurantListModel? {
            for (details in restaurants) {
                if (details.restaurantId == basketModel.restaurantId) {
                    return RestaurantListModel(context, details)
                }
            }

            return null
        }
    }
}
