/*
 * Drives the basket screens under Robolectric against the stub backend: line editing, the comment
 * and promo-code dialogs, the pick-up time picker, and checkout through login and payment types.
 * Most tests open the basket through basket(), which starts the server and returns a screen
 * showing one line of two items worth 40. One test instead builds the basket by choosing a menu
 * item and its add-ons. Dialogs are fragments, so each tap that opens one is followed by idling
 * the main looper before the fragment is looked up by its tag. Activity results are delivered with
 * Robolectric's receiveResult rather than by running the launched screens.
 */
package com.jalnetro.jalnetro.basket

import android.app.Activity
import android.os.Bundle
import com.jalnetro.jalnetro.basket.activity.BasketScreenActivity
import com.jalnetro.jalnetro.basket.time.TimePickerFragment
import android.os.Looper
import android.view.View
import androidx.viewpager.widget.ViewPager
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

    /**
     * Set whenever a test starts the server; stop only calls stop on it when it is non-null.
     */
    private var server: BackendServer? = null
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun stop() {
        server?.stop()
        AppSession.clearSession(context)
    }

    /**
     * Starts the stub server, then opens the basket screen through Backend.basket.
     */
    private fun basket(): BasketActivity {
        server = Backend.start()
        return Backend.basket()
    }

    @Test
    fun theBasketShowsItsLinesTotalsAndRestaurantAndBackReturnsIt() {
        val basket = basket()
        // The opening basket has one line of two items totalling 40, and the session holds the
        // same 40.0.
        assertEquals("Jalnetro Nørrebro", basket.findViewById<TextView>(R.id.toolbarRestaurantName).text.toString())
        assertEquals(1, basket.findViewById<RecyclerView>(R.id.basketItemsRecyclerView).adapter!!.itemCount)
        assertTrue(basket.findViewById<TextView>(R.id.totalTextView).text.contains("40"))
        assertEquals(40.0, AppSession.getBasket(context)!!.totalPrice, 0.001)
        // Back finishes with RESULT_OK and returns the basket under "basket_item_key", its first
        // line still counting two.
        basket.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(basket).resultCode)
        assertEquals(2, shadowOf(basket).resultIntent.getParcelableExtra<BasketModel>("basket_item_key")!!.items!![0].numberOfItemsInBasket)
    }

    /**
     * Idles the main looper so the list has laid out before its first row is read; callers fetch
     * the row again after each tap instead of keeping an old view.
     */
    private fun row(basket: BasketActivity): View {
        val list = basket.findViewById<RecyclerView>(R.id.basketItemsRecyclerView)
        shadowOf(Looper.getMainLooper()).idle()
        return list.getChildAt(0)
    }

    @Test
    fun plusAndMinusChangeTheCountAndTheTotal() {
        val basket = basket()
        // Each item costs 20: plus takes the total from 40 to 60, and two minuses bring it down to
        // 20.
        Backend.tap(row(basket).findViewById<View>(R.id.addItem))
        assertTrue(basket.findViewById<TextView>(R.id.totalTextView).text.contains("60"))
        Backend.tap(row(basket).findViewById<View>(R.id.removeItem))
        Backend.tap(row(basket).findViewById<View>(R.id.removeItem))
        assertTrue(basket.findViewById<TextView>(R.id.totalTextView).text.contains("20"))
        // A further minus on the single item shows the delete control, and deleting the only line
        // finishes the activity.
        Backend.tap(row(basket).findViewById<View>(R.id.removeItem))
        assertEquals(View.VISIBLE, row(basket).findViewById<View>(R.id.deleteItem).visibility)
        assertTrue(!basket.isFinishing)
        Backend.tap(row(basket).findViewById<View>(R.id.deleteItem))
        assertTrue(basket.isFinishing)
    }

    @Test
    fun editOpensTheAddOnScreenAndPutsTheChangedItemBack() {
        server = Backend.start()
        val menu = Backend.menu()
        // Tapping Margherita on the menu starts AddOnActivity for a result; the test builds that
        // activity itself from the started intent.
        Backend.tapItem(menu, "Margherita")
        val choose = shadowOf(menu).nextStartedActivityForResult.intent
        val addOns = Robolectric.buildActivity(AddOnActivity::class.java, choose).setup().get()
        // The first page of the add-on pager holds a list whose second entry is chosen.
        val sizes = addOns.findViewById<ViewPager>(R.id.addonViewPager).getChildAt(0).findViewById<RecyclerView>(R.id.addOnItemRecyclerView)
        Backend.tap(sizes.getChildAt(1).findViewById(R.id.addOnItem))
        Backend.tap(addOns.findViewById<View>(R.id.basketButtonWrapperLayout))
        // The add-on screen's result is handed back to the menu, whose basket button then opens
        // the basket with the chosen item.
        shadowOf(menu).receiveResult(choose, Activity.RESULT_OK, shadowOf(addOns).resultIntent)
        Backend.tap(menu.findViewById<View>(R.id.basketButtonWrapperLayout))
        val basket = Robolectric.buildActivity(BasketActivity::class.java, shadowOf(menu).nextStartedActivity).setup().get()
        // The basket loads behind a progress layout; the checks wait until it is gone.
        Backend.until { basket.findViewById<View>(R.id.progressBarLayout).visibility == View.GONE }

        // With a single pizza, the row shows no discount.
        assertTrue(!row(basket).findViewById<View>(R.id.discountTextView).isShown)
        Backend.tap(row(basket).findViewById<View>(R.id.editItem))
        val edit = shadowOf(basket).nextStartedActivity
        // Edit opens AddOnActivity carrying the item under "menu_item_key"; returning it with
        // quantity 5 replaces the line.
        assertEquals(AddOnActivity::class.java.name, edit.component!!.className)
        val item = edit.getParcelableExtra<MenuItemModel>("menu_item_key")!!
        item.numberOfItemsInBasket = 5
        shadowOf(basket).receiveResult(edit, Activity.RESULT_OK, Intent().putExtra("menu_item_key", item))
        val total = basket.findViewById<TextView>(R.id.totalTextView).text.toString()
        // 5 × 129,00 is 645,00, and less the 64,50 deduction (ten percent) that gives the 580,50
        // total.
        assertTrue(total, total.contains("580,50"))
        // 5 × 129,00 is above the offer's 200,00: its row shows the deduction
        assertTrue(basket.findViewById<TextView>(R.id.specialOfferAmount).text.startsWith("-64,50"))
        assertTrue(basket.findViewById<View>(R.id.specialOfferAmount).isShown)
    }

    @Test
    fun theCommentDialogCountsAndYesShowsTheComment() {
        val basket = basket()
        Backend.tap(basket.findViewById<View>(R.id.addCommentTextView))
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = basket.supportFragmentManager.findFragmentByTag("AddCommentDialog") as AddCommentDialog
        val view = dialog.view!!
        view.findViewById<BasketEditText>(R.id.commentTextInputEditText).setText("No onions")
        // "No onions" is nine characters and the counter shows 9; Yes copies the text into the
        // basket's comment view.
        assertTrue(view.findViewById<TextView>(R.id.commentSizeCounter).text.contains("9"))
        Backend.tap(view.findViewById<View>(R.id.yesButton))
        assertEquals("No onions", basket.findViewById<TextView>(R.id.basketCommentTextView).text.toString())
        // a dialog opened without a comment to prefill
        AddCommentDialog().show(basket.supportFragmentManager, "empty")
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(basket.supportFragmentManager.findFragmentByTag("empty")!!.view!!.findViewById<View>(R.id.commentTextInputEditText))
    }

    @Test
    fun aPromoCodeNeedsAProfileAndAValidCodeLowersTheTotal() {
        val basket = basket()
        Backend.tap(basket.findViewById<View>(R.id.addPromoCodeTextView))
        // Without a stored profile, the promo link opens LoginActivity instead of the dialog.
        assertEquals(LoginActivity::class.java.name, shadowOf(basket).nextStartedActivity.component!!.className)

        // Backend.logIn stores a profile, so the same tap now shows AddPromoCodeDialog.
        Backend.logIn()
        Backend.tap(basket.findViewById<View>(R.id.addPromoCodeTextView))
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = basket.supportFragmentManager.findFragmentByTag("AddPromoCodeDialog") as AddPromoCodeDialog
        val field = dialog.view!!.findViewById<TextInputLayout>(R.id.promoCodeTextInputLayout)
        field.editText!!.setText("NOPE")
        Backend.tap(dialog.view!!.findViewById<View>(R.id.yesButton))
        // The code is checked asynchronously, so the test waits until the field shows an error for
        // "NOPE".
        Backend.until { field.error != null }
        assertNotNull(field.error)
        field.editText!!.setText("WELCOME10")
        Backend.tap(dialog.view!!.findViewById<View>(R.id.yesButton))
        // WELCOME10 takes ten percent off 40, giving 36.
        Backend.until { basket.findViewById<TextView>(R.id.totalTextView).text.contains("36") }
        assertTrue(basket.findViewById<TextView>(R.id.totalTextView).text.toString(), basket.findViewById<TextView>(R.id.totalTextView).text.contains("36"))
    }

    @Test
    fun thePickUpTimeListsTheTakeAwayTimesWithAsapFirst() {
        val basket = basket()
        Backend.tap(basket.findViewById<View>(R.id.pickTimeLayout))
        shadowOf(Looper.getMainLooper()).idle()
        val picker = basket.supportFragmentManager.findFragmentByTag("TimePickerDialog")!!.view!!
        val numbers = picker.findViewById<NumberPicker>(R.id.pickTimeNumberPicker)
        // The picker lists the times with the ASAP entry first, so index 1 is the first real time.
        assertTrue(numbers.displayedValues[0].startsWith(basket.getString(R.string.asap)))
        numbers.value = 1
        val chosen = numbers.displayedValues[1]
        Backend.tap(picker.findViewById<View>(R.id.okTextView))
        // Advances the main looper by one second so any delayed work from the OK tap has run
        // before the time text is checked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertTrue(basket.findViewById<TextView>(R.id.deliveryTimeTextView).text.contains(chosen))

        // A picker opened with an empty list: tapping OK leaves the earlier choice in place.
        val empty = TimePickerFragment().apply { arguments = Bundle().apply { putStringArray(TimePickerFragment.AVAILABLE_TIME_KEY, arrayOf()) } }
        empty.show(basket.supportFragmentManager, "empty")
        shadowOf(Looper.getMainLooper()).idle()
        Backend.tap(empty.view!!.findViewById<View>(R.id.okTextView))
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertTrue(basket.findViewById<TextView>(R.id.deliveryTimeTextView).text.contains(chosen))
    }

    @Test
    fun checkoutAsksForLoginThenShowsThePaymentTypes() {
        val basket = basket()
        Backend.tap(basket.findViewById<View>(R.id.checkoutButtonLayout))
        // The checkout tap starts an activity asynchronously; without a profile that activity is
        // LoginActivity.
        Backend.until { shadowOf(basket).peekNextStartedActivity() != null }
        val login = shadowOf(basket).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        Backend.logIn()
        // Logs in and saves a Visa card so the payment picker offers a recent card.
        Backend.value<PaymentCard> { ApiCalls.saveCreditCard(context, PaymentNonceRequest("nonce-Visa-1111-12/30"), it) }
        // back from Login the picker opens; a choice closes it, and the basket opened again offers it again
        shadowOf(basket).receiveResult(login, Activity.RESULT_OK, null)
        // Backend.paymentTypes returns the picker's options keyed by type, which later lookups use
        // as "cash" and "card".
        Backend.paymentTypes(basket)
        val fee = basket.findViewById<View>(R.id.serviceFeeLayout)
        // Choosing the recent card labels the button with Visa and shows a 2,50 service fee.
        Backend.tap(basket.findViewById<View>(R.id.recentCardView))
        assertEquals(basket.getString(R.string.place_order, basket.getString(R.string.visa)),
            basket.findViewById<TextView>(R.id.basketTextView).text.toString())
        assertTrue(basket.findViewById<TextView>(R.id.serviceFeeAmount).text.startsWith("2,50"))
        assertTrue(fee.isShown)
        // the promo code link keeps the chosen payment
        Backend.tap(basket.findViewById<View>(R.id.addPromoCodeTextView))
        assertEquals(basket.getString(R.string.place_order, basket.getString(R.string.visa)),
            basket.findViewById<TextView>(R.id.basketTextView).text.toString())
        // Builds a new basket from the same intent, taps checkout and pairs that activity with its
        // payment options, so each option is tried on a fresh screen.
        val picker = {
            val again = Robolectric.buildActivity(BasketActivity::class.java, basket.intent).setup().get()
            Backend.tap(again.findViewById<View>(R.id.checkoutButtonLayout))
            again to Backend.paymentTypes(again)
        }
        val (cash, cashTypes) = picker()
        // Cash changes the button text and hides the service fee.
        Backend.tap(cashTypes.getValue("cash"))
        assertEquals("Place order Cash", cash.findViewById<TextView>(R.id.basketTextView).text.toString())
        assertEquals(View.GONE, cash.findViewById<View>(R.id.serviceFeeLayout).visibility)
        val (card, cardTypes) = picker()
        // Choosing a new card opens AddCardActivity.
        Backend.tap(cardTypes.getValue("card"))
        assertEquals(AddCardActivity::class.java.name, shadowOf(card).nextStartedActivity.component!!.className)
    }

    @Test
    fun checkoutGoesOnWhenNoTimeIsChosen() {
        val basket = basket()
        // Reads the private "basket" field declared on BasketScreenActivity by reflection, so the
        // selected time can be emptied directly.
        val model = BasketScreenActivity::class.java.getDeclaredField("basket").apply { isAccessible = true }.get(basket) as BasketModel
        model.setSelectedTime("")
        // With an empty time, checkout still goes on, here to LoginActivity because no profile is
        // stored.
        Backend.tap(basket.findViewById<View>(R.id.checkoutButtonLayout))
        Backend.until { shadowOf(basket).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, shadowOf(basket).nextStartedActivity.component!!.className)
    }
}
