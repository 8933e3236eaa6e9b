package com.jalnetro.jalnetro.basket

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.NumberPicker
import com.google.android.material.textfield.TextInputLayout
import com.jalnetro.jalnetro.dialog.AddPromoCodeDialog
import com.jalnetro.jalnetro.user.login.LoginActivity
import org.junit.Assert.assertNotNull
import com.jalnetro.jalnetro.dialog.AddCommentDialog
import com.jalnetro.jalnetro.view.BasketEditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalnetro.jalnetro.Backend
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.basket.activity.BasketActivity
import com.jalnetro.jalnetro.basket.model.BasketModel
import com.jalnetro.jalnetro.menu.activity.RestaurantMenuActivity
import com.jalnetro.jalnetro.menu.model.CartItem
import com.jalnetro.jalnetro.util.AppSession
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
class BasketTest {

    private var server: BackendServer? = null
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun stop() {
        server?.stop()
        AppSession.clearSession(context)
    }

    /** The basket as the menu's basket button opens it, with two colas in it. */
    private fun basket(): BasketActivity {
        server = Backend.start()
        val menu = Backend.menu()
        val field = RestaurantMenuActivity::class.java.getDeclaredField("restaurantMenuModelList").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        val cola = (field.get(menu) as List<CartItem>).mapNotNull { it.item }.first { it.title == "Cola" }
        menu.onItemSelected(cola)
        menu.onItemSelected(cola)
        menu.findViewById<View>(R.id.basketButtonWrapperLayout).performClick()
        val basket = Robolectric.buildActivity(BasketActivity::class.java, shadowOf(menu).nextStartedActivity).setup().get()
        Backend.until { basket.findViewById<View>(R.id.progressBarLayout).visibility == View.GONE }
        return basket
    }

    @Test
    fun theBasketShowsItsLinesTotalsAndRestaurantAndBackReturnsIt() {
        val basket = basket()
        assertEquals("Jalnetro Nørrebro", basket.findViewById<TextView>(R.id.toolbarRestaurantName).text.toString())
        assertEquals(1, basket.findViewById<RecyclerView>(R.id.basketItemsRecyclerView).adapter!!.itemCount)
        assertTrue(basket.findViewById<TextView>(R.id.totalTextView).text.contains("40"))
        basket.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(basket).resultCode)
        assertEquals(2, shadowOf(basket).resultIntent.getParcelableExtra<BasketModel>("basket_item_key")!!.items!![0].numberOfItemsInBasket)
    }

    private fun row(basket: BasketActivity): View {
        val list = basket.findViewById<RecyclerView>(R.id.basketItemsRecyclerView)
        shadowOf(Looper.getMainLooper()).idle()
        return list.getChildAt(0)
    }

    @Test
    fun plusAndMinusChangeTheCountAndTheTotal() {
        val basket = basket()
        row(basket).findViewById<View>(R.id.addItem).performClick()
        assertTrue(basket.findViewById<TextView>(R.id.totalTextView).text.contains("60"))
        row(basket).findViewById<View>(R.id.removeItem).performClick()
        row(basket).findViewById<View>(R.id.removeItem).performClick()
        assertTrue(basket.findViewById<TextView>(R.id.totalTextView).text.contains("20"))
    }

    @Test
    fun theCommentDialogCountsAndYesShowsTheComment() {
        val basket = basket()
        basket.findViewById<View>(R.id.addCommentTextView).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = basket.supportFragmentManager.findFragmentByTag("AddCommentDialog") as AddCommentDialog
        val view = dialog.view!!
        view.findViewById<BasketEditText>(R.id.commentTextInputEditText).setText("No onions")
        assertTrue(view.findViewById<TextView>(R.id.commentSizeCounter).text.contains("9"))
        view.findViewById<View>(R.id.yesButton).performClick()
        assertEquals("No onions", basket.findViewById<TextView>(R.id.basketCommentTextView).text.toString())
    }

    private fun logIn() {
        val account = Backend.signUp("ann@example.com", "secret12", "12345678")
        account.callingCode = 45
        AppSession.saveProfile(context, account)
    }

    @Test
    fun aPromoCodeNeedsAProfileAndAValidCodeLowersTheTotal() {
        val basket = basket()
        basket.findViewById<View>(R.id.addPromoCodeTextView).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(basket).nextStartedActivity.component!!.className)

        logIn()
        basket.findViewById<View>(R.id.addPromoCodeTextView).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = basket.supportFragmentManager.findFragmentByTag("AddCommentDialog") as AddPromoCodeDialog
        val field = dialog.view!!.findViewById<TextInputLayout>(R.id.promoCodeTextInputLayout)
        field.editText!!.setText("NOPE")
        dialog.view!!.findViewById<View>(R.id.yesButton).performClick()
        Backend.until { field.error != null }
        assertNotNull(field.error)
        field.editText!!.setText("WELCOME10")
        dialog.view!!.findViewById<View>(R.id.yesButton).performClick()
        Backend.until { basket.findViewById<TextView>(R.id.totalTextView).text.contains("36") }
        assertTrue(basket.findViewById<TextView>(R.id.totalTextView).text.toString(), basket.findViewById<TextView>(R.id.totalTextView).text.contains("36"))
    }

    @Test
    fun thePickUpTimeListsTheTakeAwayTimesWithAsapFirst() {
        val basket = basket()
        basket.findViewById<View>(R.id.pickTimeLayout).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val picker = basket.supportFragmentManager.findFragmentByTag("TimePickerDialog")!!.view!!
        val numbers = picker.findViewById<NumberPicker>(R.id.pickTimeNumberPicker)
        assertTrue(numbers.displayedValues[0].startsWith(basket.getString(R.string.asap)))
        numbers.value = 1
        val chosen = numbers.displayedValues[1]
        picker.findViewById<View>(R.id.okTextView).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertTrue(basket.findViewById<TextView>(R.id.deliveryTimeTextView).text.contains(chosen))
    }
}
