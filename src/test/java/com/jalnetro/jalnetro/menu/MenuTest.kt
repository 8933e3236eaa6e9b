/*
 * Robolectric tests that open a restaurant's menu against a stub backend and check its rows,
 * basket button, add-on screen, category and info panels, closed state and sticky headers. menu()
 * starts the server with an optional edit of the seed JSON, applied before the server starts, and
 * then opens the menu the way the restaurant list does. openAddOns() taps Margherita and builds
 * the AddOnActivity from the intent the menu started for a result; addOnPage() pumps the pager so
 * its pages exist. Rows come from Backend.rows, and each test ends with the server stopped and the
 * session cleared.
 */
package com.jalnetro.jalnetro.menu

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.FrameLayout
import com.google.gson.Gson
import com.jalnetro.jalnetro.addon.AddOnChangeListener
import com.jalnetro.jalnetro.addon.view.AddOnAdapter
import com.jalnetro.jalnetro.menu.category.CategoryClickListener
import com.jalnetro.jalnetro.menu.category.adapter.CategoryAdapter
import com.jalnetro.jalnetro.menu.tile.CategoryTileData
import com.jalnetro.jalnetro.model2.MenuAddon
import com.jalnetro.jalnetro.model2.MenuAddonItem
import androidx.viewpager.widget.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalnetro.jalnetro.view.CategoryTile
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.jalnetro.jalnetro.Backend
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.addon.activity.AddOnActivity
import com.jalnetro.jalnetro.basket.activity.BasketActivity
import com.jalnetro.jalnetro.basket.model.BasketModel
import com.jalnetro.jalnetro.data.model.RestaurantListModel
import com.jalnetro.jalnetro.menu.activity.RestaurantMenuActivity
import com.jalnetro.jalnetro.menu.adapter.MenuAdapter
import com.jalnetro.jalnetro.menu.model.CartItem
import com.jalnetro.jalnetro.menu.model.MenuItemModel
import com.jalnetro.jalnetro.model.FamilyModel
import com.jalnetro.jalnetro.util.AppSession
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendServer

@RunWith(RobolectricTestRunner::class)
class MenuTest {

    /**
     * Nullable so stop() still runs cleanly when a test fails before menu() starts the server.
     */
    private var server: BackendServer? = null
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun stop() {
        server?.stop()
        AppSession.clearSession(context)
    }

    /** The menu as the restaurant list opens it. */
    private fun menu(index: Int = 0, edit: (JsonObject) -> Unit = {}): RestaurantMenuActivity {
        // `edit` receives the whole seed JSON, so tests change restaurants, categories or items by
        // index before the server serves them.
        server = Backend.start(edit = edit)
        return Backend.menu(index)
    }

    private fun openAddOns(menu: RestaurantMenuActivity): Pair<Intent, AddOnActivity> {
        Backend.tapItem(menu, "Margherita")
        // Tapping an item that has add-ons starts AddOnActivity for a result; the intent is
        // returned so the result can later be delivered back to the menu with it.
        val intent = shadowOf(menu).nextStartedActivityForResult.intent
        return intent to Robolectric.buildActivity(AddOnActivity::class.java, intent).setup().get()
    }

    /**
     * Each row is a CartItem whose `kind` tells header, category and item rows apart; category
     * rows carry a category and no item.
     */
    private fun rows(menu: RestaurantMenuActivity) = Backend.rows(menu)

    private fun item(menu: RestaurantMenuActivity, title: String): MenuItemModel =
        rows(menu).mapNotNull { it.item }.first { it.title == title }

    @Test
    fun theMenuShowsHeaderTilesCategoriesAndPricedItems() {
        val menu = menu()
        val list = menu.findViewById<RecyclerView>(R.id.menuRecyclerView)
        val kinds = rows(menu).map { it.kind }
        // The header row comes first and the last row has kind 13.
        assertEquals(0, kinds.first())
        assertEquals(13, kinds.last())
        // Category rows are those with a category and no item, listed in menu order.
        assertEquals(listOf("Pizza", "Drinks"), rows(menu).filter { it.item == null && it.category != null }.map { it.category!!.title })
        assertEquals(listOf("Margherita", "Pepperoni", "Cola", "Water"), rows(menu).mapNotNull { it.item?.title })
        // Cola carries a discount price as well as its regular one.
        assertTrue(item(menu, "Cola").discountPrice!!.contains("20"))
        assertEquals(rows(menu).size, list.adapter!!.itemCount)

        // the header row comes back from a parcel with its tiles and label
        val header = Backend.throughParcel(rows(menu).first(), CartItem.CREATOR)
        // Backend.throughParcel writes the row into a parcel and reads it back with
        // CartItem.CREATOR, so the label and tile count must survive that round trip.
        assertEquals(rows(menu).first().label, header.label)
        assertEquals(rows(menu).first().items!!.size, header.items!!.size)

        // a reload after another screen answers OK draws the menu once
        RestaurantMenuActivity::class.java.getDeclaredMethod("onActivityResult", Int::class.java, Int::class.java, Intent::class.java)
            .apply { isAccessible = true }.invoke(menu, 5, Activity.RESULT_OK, null)
        // onActivityResult cannot be called from the test directly, so the reflective call above
        // invokes it with request code 5 and RESULT_OK; waiting for the progress layout to hide
        // lets the reload finish before the decoration count is read.
        Backend.until { menu.findViewById<View>(R.id.progressBarLayout).visibility == View.GONE }
        assertEquals(1, list.itemDecorationCount)

        // a list without category rows has no sticky header
        val adapter = list.adapter as MenuAdapter
        // Asking for a header position on a list that does have category rows runs the lookup
        // before the items are swapped.
        adapter.getHeaderPositionForItem(adapter.itemCount - 2)
        // A list holding one kind-0 row has no category row, so the header lookup finds nothing
        // and answers -1.
        adapter.setItems(arrayListOf(CartItem(0.toByte())))
        assertEquals(-1, adapter.getHeaderPositionForItem(0))
    }

    @Test
    fun anEmptyMenuShowsTheErrorScreen() {
        val menu = menu { it["restaurants"].asJsonArray[0].asJsonObject.add("menu", JsonArray()) }
        // An empty menu array sends the app to the error screen with error code 1004 in its
        // intent.
        assertEquals(1004, shadowOf(menu).nextStartedActivity.getIntExtra("error_code_key", 0))
    }

    @Test
    fun anItemWithoutAddOnsGoesIntoTheBasketAndTheButtonShowsIt() {
        val menu = menu()
        Backend.tapItem(menu, "Cola")
        // Cola has no add-ons, so one tap adds it straight to the basket and the button shows one
        // item for 20.
        assertEquals(View.VISIBLE, menu.findViewById<View>(R.id.basketButtonWrapperLayout).visibility)
        assertTrue(menu.findViewById<TextView>(R.id.basketTextView).text.contains("1"))
        assertTrue(menu.findViewById<TextView>(R.id.basketPriceTextView).text.toString().contains("20"))

        Backend.tap(menu.findViewById<View>(R.id.basketButtonWrapperLayout))
        val basket = shadowOf(menu).nextStartedActivity
        assertEquals(BasketActivity::class.java.name, basket.component!!.className)
        // The basket screen receives the whole basket as a parcel under basket_item_key.
        assertEquals(1, basket.getParcelableExtra<BasketModel>("basket_item_key")!!.items!!.size)

        Backend.tapItem(menu, "Margherita")
        // Margherita has add-ons, so the same tap opens the add-on screen instead of adding to the
        // basket.
        assertEquals(AddOnActivity::class.java.name, shadowOf(menu).nextStartedActivity.component!!.className)
    }

    /** The add-on page of the title; the pager's scroll runs as the window draws its frames, which Robolectric does not. */
    private fun addOnPage(addOns: AddOnActivity, title: String): RecyclerView {
        // The scroll is advanced by hand: 30 steps of 20 ms give 600 ms of main-looper time, each
        // followed by computeScroll, so the pager settles on its target page.
        val pager = addOns.findViewById<ViewPager>(R.id.addonViewPager)
        repeat(30) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            pager.computeScroll()
        }
        // Pages are found by the add-on name they show, matched as a prefix, because the pager's
        // children are not in a known order.
        val list = (0 until pager.childCount).map { pager.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.addOnItemName).text.startsWith(title) }
            .findViewById<RecyclerView>(R.id.addOnItemRecyclerView)
        return list
    }

    @Test
    fun aSizeSetsThePriceLevelOfTheOtherAddOnsAndTheItemComesBackToTheBasket() {
        val menu = menu()
        val (intent, addOns) = openAddOns(menu)
        val price = addOns.findViewById<TextView>(R.id.basketPriceTextView)

        val sizes = addOnPage(addOns, "Size")
        // The second size option raises the price from the item's 89 to 129.
        Backend.tap(sizes.getChildAt(1).findViewById<View>(R.id.addOnItem))
        assertTrue(price.text.toString(), price.text.contains("129"))
        // a size chosen, the pager moves on to the toppings by itself
        Backend.tap(addOnPage(addOns, "Extra toppings").getChildAt(0).findViewById<View>(R.id.addOnItem))
        // The first topping adds 15 on top of the chosen size, giving 144.
        assertTrue(price.text.toString(), price.text.contains("144"))

        assertEquals(addOns.getString(R.string.add_to_basket), addOns.findViewById<TextView>(R.id.basketTextView).text.toString())
        Backend.tap(addOns.findViewById<View>(R.id.basketButtonWrapperLayout))
        val result = shadowOf(addOns)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        // Delivering the add-on screen's result to the menu puts the item in the basket at its
        // full 144.
        shadowOf(menu).receiveResult(intent, result.resultCode, result.resultIntent)
        val basket = menu.findViewById<TextView>(R.id.basketPriceTextView).text.toString()
        assertTrue(basket, basket.contains("144"))

        // a row bound again to an option without a price shows none
        val unpriced = Gson().fromJson("""{"isPriceLevelOne":true,"restaurantMenuAddonItems":[{"title":"Regular","isActive":true,"price":0.0},{"title":"Family","isActive":true}]}""", MenuAddon::class.java)
        val rows = AddOnAdapter(addOns, object : AddOnChangeListener { override fun onAddOnItemChanged(addOn: MenuAddonItem) {} }, 1, "DK", unpriced)
        val row = rows.createViewHolder(FrameLayout(addOns), 0) as AddOnAdapter.AddOnViewHolder
        // Binding the same holder to position 0 and then 1 mimics a recycled row; the second bind
        // must hide the price view the first one set up.
        rows.bindViewHolder(row, 0)
        rows.bindViewHolder(row, 1)
        assertEquals(View.GONE, row.itemView.findViewById<View>(R.id.addOnPriceTextView).visibility)
    }

    @Test
    fun theCategoryListScrollsToACategoryAndTheInfoPanelShowsTheRestaurant() {
        val menu = menu { data ->
            val drinks = data["restaurants"].asJsonArray[0].asJsonObject["menu"].asJsonArray[1].asJsonObject["restaurantMenuItems"].asJsonArray
            // Twenty copies of the first drink, with ids 2101 to 2120, make the list long enough
            // that reaching Drinks requires a scroll.
            for (i in 1..20) drinks.add(drinks[0].asJsonObject.deepCopy().apply { addProperty("restaurantMenuItemId", 2100 + i); addProperty("title", "Juice $i") })
        }
        val list = menu.findViewById<RecyclerView>(R.id.menuRecyclerView)
        // Idling the looper lets the RecyclerView lay out its rows, so child 0 is the header row
        // with the category tiles.
        shadowOf(Looper.getMainLooper()).idle()
        val tiles = list.getChildAt(0)
        Backend.tap(tiles.findViewById<CategoryTile>(R.id.secondCategoryTile).findViewById<View>(R.id.categoryTileImage))
        assertEquals(View.VISIBLE, menu.findViewById<View>(R.id.restaurantCategories).visibility)
        val categories = menu.findViewById<RecyclerView>(R.id.categoriesRecyclerView)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // Picking the second category closes the panel and scrolls the list so the Drinks row is
        // at or before the last visible position.
        Backend.tap(categories.getChildAt(1).findViewById<View>(R.id.categoryItemLayout))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(View.GONE, menu.findViewById<View>(R.id.restaurantCategories).visibility)
        val drinks = rows(menu).indexOfFirst { it.item == null && it.category?.title == "Drinks" }
        assertTrue((list.layoutManager as LinearLayoutManager).findLastVisibleItemPosition() >= drinks)
        // a recycled row bound to a category without a name shows none
        val names = CategoryAdapter(menu, object : CategoryClickListener { override fun onCategoryClick(category: CategoryTileData) {} },
            arrayListOf(CategoryTileData().apply { categoryName = "Pizza" }, CategoryTileData()))
        // A holder bound to a named category and then to one without a name must clear the old
        // text, leaving an empty string.
        val name = names.createViewHolder(categories, 0)
        names.bindViewHolder(name, 0)
        names.bindViewHolder(name, 1)
        assertEquals("", name.categoryName.text.toString())

        Backend.tap(menu.findViewById<View>(R.id.restaurantInfoImageView))
        assertEquals(View.VISIBLE, menu.findViewById<View>(R.id.restaurantInfo).visibility)
        assertEquals("Jalnetro Nørrebro", menu.findViewById<TextView>(R.id.restaurantInfoName).text.toString())
        // The info panel lists one row per weekday.
        assertEquals(7, menu.findViewById<RecyclerView>(R.id.workDaysList).adapter!!.itemCount)
        menu.onBackPressed()
        // The panel closes with a delay after back, so a second of looper time passes before its
        // visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.GONE, menu.findViewById<View>(R.id.restaurantInfo).visibility)
    }

    @Test
    fun aClosedRestaurantShowsItsStatusOverTheMenu() {
        // Marking every opening-hours entry of the second restaurant as closed makes the menu open
        // with the closed status showing.
        val menu = menu(1) { data ->
            data["restaurants"].asJsonArray[1].asJsonObject["openTime"].asJsonArray.forEach { it.asJsonObject.addProperty("isClosed", true) }
        }
        assertEquals(View.VISIBLE, menu.findViewById<View>(R.id.errorLayout).visibility)
        assertTrue(menu.findViewById<TextView>(R.id.errorTextView).text.startsWith(menu.getString(R.string.closed)))
        Backend.tap(menu.findViewById<View>(R.id.okTextView))
        assertEquals(View.GONE, menu.findViewById<View>(R.id.errorLayout).visibility)
    }

    @Test
    fun backOnTheAddOnScreenDiscardsTheChoices() {
        val menu = menu()
        val (_, addOns) = openAddOns(menu)
        Backend.tap(addOnPage(addOns, "Size").getChildAt(1).findViewById<View>(R.id.addOnItem))
        addOns.onBackPressed()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(addOns).resultCode)
        // Back cancels, and the item in the result keeps its base price of 89.0 although a size
        // had been chosen.
        assertEquals(89.0, shadowOf(addOns).resultIntent.getParcelableExtra<MenuItemModel>("menu_item_key")!!.price, 0.001)
    }

    @Test
    fun anItemWithoutAPictureOpensItsAddOnsAndTheCloseIconLeaves() {
        val menu = menu { data ->
            val pizza = data["restaurants"].asJsonArray[0].asJsonObject["menu"].asJsonArray[0].asJsonObject
            pizza["restaurantMenuItems"].asJsonArray[0].asJsonObject.remove("pictureFileName")
        }
        val (_, addOns) = openAddOns(menu)
        // With no picture file name the image view is hidden while the name still shows.
        assertEquals(View.GONE, addOns.findViewById<View>(R.id.menuItemImageView).visibility)
        assertEquals("Margherita", addOns.findViewById<TextView>(R.id.miNameTextView).text.toString())
        Backend.tap(addOns.findViewById<View>(R.id.closeIconImageView))
        assertEquals(Activity.RESULT_CANCELED, shadowOf(addOns).resultCode)
        assertTrue(addOns.isFinishing)
    }

    @Test
    fun theStickyHeaderShowsTheHoursOfItsOwnCategoryOnly() {
        val menu = menu { data ->
            val pizza = data["restaurants"].asJsonArray[0].asJsonObject["menu"].asJsonArray[0].asJsonObject
            // Only the Pizza category gets opening hours; Drinks keeps none.
            pizza.addProperty("activeFrom", "11:00")
            pizza.addProperty("activeTo", "15:00")
        }
        val adapter = menu.findViewById<RecyclerView>(R.id.menuRecyclerView).adapter as MenuAdapter
        // getItemSpan returns the layout resource for the sticky header, so the test can inflate
        // the same header view the list would use.
        val header = LayoutInflater.from(menu).inflate(adapter.getItemSpan(0), null)
        val hours = header.findViewById<TextView>(R.id.categoryDescription)
        val categories = rows(menu).withIndex().filter { it.value.item == null && it.value.category != null }.map { it.index }
        // One header view is bound to both category rows in turn, like the sticky header being
        // reused as the list scrolls.
        adapter.bindView(header, categories[0])
        assertEquals(View.VISIBLE, hours.visibility)
        assertEquals("Available 11:00 – 15:00", hours.text.toString())
        adapter.bindView(header, categories[1])
        assertEquals("Drinks", header.findViewById<TextView>(R.id.categoryTitle).text.toString())
        // Rebinding to Drinks, which has no hours, must hide the hours line left over from Pizza.
        assertEquals(View.GONE, hours.visibility)
    }
}
