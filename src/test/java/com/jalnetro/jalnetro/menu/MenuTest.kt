package com.jalnetro.jalnetro.menu

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.viewpager.widget.ViewPager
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

    private var server: BackendServer? = null
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun stop() {
        server?.stop()
        AppSession.clearSession(context)
    }

    /** The menu as the restaurant list opens it. */
    private fun menu(index: Int = 0, edit: (JsonObject) -> Unit = {}): RestaurantMenuActivity {
        server = Backend.start(edit = edit)
        return Backend.menu(index)
    }

    private fun openAddOns(menu: RestaurantMenuActivity): Pair<Intent, AddOnActivity> {
        menu.onItemSelected(item(menu, "Margherita"))
        val intent = shadowOf(menu).nextStartedActivityForResult.intent
        return intent to Robolectric.buildActivity(AddOnActivity::class.java, intent).setup().get()
    }

    private fun rows(menu: RestaurantMenuActivity): List<CartItem> {
        val field = RestaurantMenuActivity::class.java.getDeclaredField("restaurantMenuModelList").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        return field.get(menu) as List<CartItem>
    }

    private fun item(menu: RestaurantMenuActivity, title: String): MenuItemModel =
        rows(menu).mapNotNull { it.item }.first { it.title == title }

    @Test
    fun theMenuShowsHeaderTilesCategoriesAndPricedItems() {
        val menu = menu()
        val list = menu.findViewById<RecyclerView>(R.id.menuRecyclerView)
        val kinds = rows(menu).map { it.kind }
        assertEquals(0, kinds.first())
        assertEquals(13, kinds.last())
        assertEquals(listOf("Pizza", "Drinks"), rows(menu).filter { it.item == null && it.category != null }.map { it.category!!.title })
        assertEquals(listOf("Margherita", "Pepperoni", "Cola", "Water"), rows(menu).mapNotNull { it.item?.title })
        assertTrue(item(menu, "Cola").discountPrice!!.contains("20"))
        assertEquals(rows(menu).size, list.adapter!!.itemCount)
    }

    @Test
    fun anEmptyMenuShowsTheErrorScreen() {
        val menu = menu { it["restaurants"].asJsonArray[0].asJsonObject.add("menu", JsonArray()) }
        assertEquals(1004, shadowOf(menu).nextStartedActivity.getIntExtra("error_code_key", 0))
    }

    @Test
    fun anItemWithoutAddOnsGoesIntoTheBasketAndTheButtonShowsIt() {
        val menu = menu()
        menu.onItemSelected(item(menu, "Cola"))
        assertEquals(View.VISIBLE, menu.findViewById<View>(R.id.basketButtonWrapperLayout).visibility)
        assertTrue(menu.findViewById<TextView>(R.id.basketTextView).text.contains("1"))
        assertTrue(menu.findViewById<TextView>(R.id.basketPriceTextView).text.toString().contains("20"))

        menu.findViewById<View>(R.id.basketButtonWrapperLayout).performClick()
        val basket = shadowOf(menu).nextStartedActivity
        assertEquals(BasketActivity::class.java.name, basket.component!!.className)
        assertEquals(1, basket.getParcelableExtra<BasketModel>("basket_item_key")!!.items!!.size)

        menu.onItemSelected(item(menu, "Margherita"))
        assertEquals(AddOnActivity::class.java.name, shadowOf(menu).nextStartedActivity.component!!.className)
    }

    private fun addOnPage(addOns: AddOnActivity, page: Int, title: String): RecyclerView {
        val pager = addOns.findViewById<ViewPager>(R.id.addonViewPager)
        pager.currentItem = page
        shadowOf(Looper.getMainLooper()).idle()
        val list = (0 until pager.childCount).map { pager.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.addOnItemName).text.startsWith(title) }
            .findViewById<RecyclerView>(R.id.addOnItemRecyclerView)
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 720, 1280)
        return list
    }

    @Test
    fun aSizeSetsThePriceLevelOfTheOtherAddOnsAndTheItemComesBackToTheBasket() {
        val menu = menu()
        val (intent, addOns) = openAddOns(menu)
        val price = addOns.findViewById<TextView>(R.id.basketPriceTextView)

        val sizes = addOnPage(addOns, 0, "Size")
        sizes.getChildAt(1).findViewById<View>(R.id.addOnItem).performClick()
        assertTrue(price.text.toString(), price.text.contains("129"))
        addOnPage(addOns, 1, "Extra toppings").getChildAt(0).findViewById<View>(R.id.addOnItem).performClick()
        assertTrue(price.text.toString(), price.text.contains("144"))

        addOns.findViewById<View>(R.id.basketButtonWrapperLayout).performClick()
        val result = shadowOf(addOns)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        shadowOf(menu).receiveResult(intent, result.resultCode, result.resultIntent)
        val basket = menu.findViewById<TextView>(R.id.basketPriceTextView).text.toString()
        assertTrue(basket, basket.contains("144"))
    }

    @Test
    fun theCategoryListScrollsToACategoryAndTheInfoPanelShowsTheRestaurant() {
        val menu = menu { data ->
            val drinks = data["restaurants"].asJsonArray[0].asJsonObject["menu"].asJsonArray[1].asJsonObject["restaurantMenuItems"].asJsonArray
            for (i in 1..20) drinks.add(drinks[0].asJsonObject.deepCopy().apply { addProperty("restaurantMenuItemId", 2100 + i); addProperty("title", "Juice $i") })
        }
        val list = menu.findViewById<RecyclerView>(R.id.menuRecyclerView)
        shadowOf(Looper.getMainLooper()).idle()
        val tiles = list.getChildAt(0)
        tiles.findViewById<CategoryTile>(R.id.secondCategoryTile).findViewById<View>(R.id.categoryTileImage).performClick()
        assertEquals(View.VISIBLE, menu.findViewById<View>(R.id.restaurantCategories).visibility)
        val categories = menu.findViewById<RecyclerView>(R.id.categoriesRecyclerView)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        categories.getChildAt(1).findViewById<View>(R.id.categoryItemLayout).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(View.GONE, menu.findViewById<View>(R.id.restaurantCategories).visibility)
        val drinks = rows(menu).indexOfFirst { it.item == null && it.category?.title == "Drinks" }
        assertTrue((list.layoutManager as LinearLayoutManager).findLastVisibleItemPosition() >= drinks)

        menu.findViewById<View>(R.id.restaurantInfoImageView).performClick()
        assertEquals(View.VISIBLE, menu.findViewById<View>(R.id.restaurantInfo).visibility)
        assertEquals("Jalnetro Nørrebro", menu.findViewById<TextView>(R.id.restaurantInfoName).text.toString())
        assertEquals(7, menu.findViewById<RecyclerView>(R.id.workDaysList).adapter!!.itemCount)
        menu.onBackPressed()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.GONE, menu.findViewById<View>(R.id.restaurantInfo).visibility)
    }

    @Test
    fun aClosedRestaurantShowsItsStatusOverTheMenu() {
        val menu = menu(1) { data ->
            data["restaurants"].asJsonArray[1].asJsonObject["openTime"].asJsonArray.forEach { it.asJsonObject.addProperty("isClosed", true) }
        }
        assertEquals(View.VISIBLE, menu.findViewById<View>(R.id.errorLayout).visibility)
        assertTrue(menu.findViewById<TextView>(R.id.errorTextView).text.startsWith(menu.getString(R.string.closed)))
        menu.findViewById<View>(R.id.okTextView).performClick()
        assertEquals(View.GONE, menu.findViewById<View>(R.id.errorLayout).visibility)
    }

    @Test
    fun backOnTheAddOnScreenDiscardsTheChoices() {
        val menu = menu()
        val (_, addOns) = openAddOns(menu)
        addOnPage(addOns, 0, "Size").getChildAt(1).findViewById<View>(R.id.addOnItem).performClick()
        addOns.onBackPressed()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(addOns).resultCode)
        assertEquals(89.0, shadowOf(addOns).resultIntent.getParcelableExtra<MenuItemModel>("menu_item_key")!!.price, 0.001)
    }
}
