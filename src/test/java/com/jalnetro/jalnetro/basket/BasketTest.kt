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
import com.jalnetro.jalnetro.addon.activity.AddOnActivity
import com.jalnetro.jalnetro.menu.model.MenuItemModel
import android.content.Intent
import com.jalnetro.jalnetro.api.service.ApiCalls
import com.jalnetro.jalnetro.model2.PaymentCard
import com.jalnetro.jalnetro.request.PaymentNonceRequest
import com.jalnetro.jalnetro.basket.payment.AddCardActivity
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

    private fun basket(): BasketActivity {
        server = Backend.start()
        return Backend.basket()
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
        row(basket).findViewById<View>(R.id.removeItem).performClick()
        assertEquals(View.VISIBLE, row(basket).findViewById<View>(R.id.deleteItem).visibility)
        assertTrue(!basket.isFinishing)
        row(basket).findViewById<View>(R.id.deleteItem).performClick()
        assertTrue(basket.isFinishing)
    }

    @Test
    fun editOpensTheAddOnScreenAndPutsTheChangedItemBack() {
        val basket = basket()
        row(basket).findViewById<View>(R.id.editItem).performClick()
        val edit = shadowOf(basket).nextStartedActivity
        assertEquals(AddOnActivity::class.java.name, edit.component!!.className)
        val item = edit.getParcelableExtra<MenuItemModel>("menu_item_key")!!
        item.numberOfItemsInBasket = 5
        shadowOf(basket).receiveResult(edit, Activity.RESULT_OK, Intent().putExtra("menu_item_key", item))
        assertTrue(basket.findViewById<TextView>(R.id.totalTextView).text.contains("100"))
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

    @Test
    fun aPromoCodeNeedsAProfileAndAValidCodeLowersTheTotal() {
        val basket = basket()
        basket.findViewById<View>(R.id.addPromoCodeTextView).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(basket).nextStartedActivity.component!!.className)

        Backend.logIn()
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

    @Test
    fun checkoutAsksForLoginThenShowsThePaymentTypes() {
        val basket = basket()
        basket.findViewById<View>(R.id.checkoutButtonLayout).performClick()
        Backend.until { shadowOf(basket).peekNextStartedActivity() != null }
        val login = shadowOf(basket).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        Backend.logIn()
        Backend.value<PaymentCard> { ApiCalls.saveCreditCard(context, PaymentNonceRequest("nonce-Visa-1111-12/30"), it) }
        shadowOf(basket).receiveResult(login, Activity.RESULT_OK, null)
        val rows = Backend.paymentTypes(basket)
        rows.getValue("cash").performClick()
        assertEquals(basket.getString(R.string.place_order, basket.getString(R.string.cash_payment_string)),
            basket.findViewById<TextView>(R.id.basketTextView).text.toString())
        basket.findViewById<View>(R.id.recentCardView).performClick()
        assertEquals(basket.getString(R.string.place_order, basket.getString(R.string.visa)),
            basket.findViewById<TextView>(R.id.basketTextView).text.toString())
        rows.getValue("card").performClick()
        assertEquals(AddCardActivity::class.java.name, shadowOf(basket).nextStartedActivity.component!!.className)
    }
}
