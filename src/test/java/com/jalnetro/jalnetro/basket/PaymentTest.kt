/*
 * Robolectric tests that drive a logged-in user's basket through checkout against a stub backend,
 * covering cash, a saved card with CVV entry, a newly added card, MobilePay, a restaurant closing
 * mid-checkout and a backend that has lost the session. Every test first calls checkout(), which
 * starts the server, logs in, optionally saves a card, opens the basket and taps checkout once to
 * reveal the payment picker. Most tests then call placeOrder(), which taps checkout again and
 * waits for the next screen. The clock in `now`, the server handle, the class-level Braintree and
 * MobilePay flags and the AppSession are shared per test and reset in stop().
 */
package com.jalnetro.jalnetro.basket

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalnetro.jalnetro.Backend
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.basket.activity.BasketActivity
import com.jalnetro.jalnetro.order.active.activity.OrderConfirmationActivity
import com.jalnetro.jalnetro.util.AppSession
import com.jalnetro.jalnetro.user.login.LoginActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import android.content.Intent
import com.jalnetro.jalnetro.api.service.RestaurantApi
import com.jalnetro.jalnetro.model.OrderModel
import dk.mobilepay.sdk.MobilePay
import android.app.Activity
import android.widget.EditText
import android.view.inputmethod.EditorInfo
import com.braintreepayments.cardform.view.CardForm
import com.jalnetro.jalnetro.basket.payment.AddCardActivity
import org.junit.Assert.assertNotNull
import com.braintreepayments.api.BraintreeFragment
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonParser
import com.jalnetro.jalnetro.api.service.ApiCalls
import com.jalnetro.jalnetro.model2.PaymentCard
import com.jalnetro.jalnetro.request.PaymentNonceRequest
import org.robolectric.shadows.ShadowToast
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendServer

@RunWith(RobolectricTestRunner::class)
class PaymentTest {

    private var server: BackendServer? = null
    /**
     * A var because Backend.start is handed the lambda { now } rather than a value, so reassigning
     * it later moves the clock the server reads; it starts at noon today so date arithmetic lands
     * on whole days.
     */
    private var now = java.time.LocalDate.now().atTime(12, 0)
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun stop() {
        // Server and session are optional because a test may fail before checkout() assigns them.
        server?.stop()
        // These flags live on the classes, not the test instance, so without this reset a test
        // that enabled card payments or a paid MobilePay would leak that state into the next test.
        BraintreeFragment.cardPaymentsEnabled = false
        MobilePay.getInstance().appInstalled = false
        MobilePay.getInstance().paid = false
        AppSession.clearSession(context)
    }

    /** A logged-in user's basket with the payment picker open, and its payment types. */
    private fun checkout(card: String? = null): Pair<BasketActivity, Map<String, View>> {
        // Restaurant 11 takes a week off a month from now; tests move the clock into it.
        server = Backend.start({ now }) {
            // The vacation is added to the first restaurant of the seed JSON before the server
            // starts; it runs from one month after `now` to one month and seven days after, so
            // moving `now` forward one month and one day falls inside it.
            it["restaurants"].asJsonArray[0].asJsonObject["vacations"].asJsonArray.add(JsonParser.parseString(
                """{ "closedFrom": "${now.plusMonths(1).toLocalDate()}", "closedTo": "${now.plusMonths(1).plusDays(7).toLocalDate()}", "messageHeader": "Off", "message": "A week off" }"""))
        }
        Backend.logIn()
        // A nonce, when given, is saved through the real API call before the basket opens, so the
        // basket already has a recent card to offer.
        card?.let { nonce -> Backend.value<PaymentCard> { ApiCalls.saveCreditCard(context, PaymentNonceRequest(nonce), it) } }
        val basket = Backend.basket()
        // This first checkout tap opens the payment picker rather than placing an order; the
        // returned map lets tests pick a type by key such as "cash" or "card".
        Backend.tap(basket.findViewById<View>(R.id.checkoutButtonLayout))
        return basket to Backend.paymentTypes(basket)
    }

    private fun placeOrder(basket: BasketActivity) {
        // A second checkout tap, with a type chosen, submits the order; the wait ends only once
        // the basket has started some activity, which later assertions then inspect.
        Backend.tap(basket.findViewById<View>(R.id.checkoutButtonLayout))
        Backend.until { shadowOf(basket).peekNextStartedActivity() != null }
    }

    @Test
    fun cashCreatesTheOrderAndTheConfirmationShowsItThenClosesTheBasket() {
        val (basket, types) = checkout()
        Backend.tap(types.getValue("cash"))
        placeOrder(basket)
        // nextStartedActivity consumes the intent, so a later peek sees only activities started
        // after this point.
        val started = shadowOf(basket).nextStartedActivity
        assertEquals(OrderConfirmationActivity::class.java.name, started.component!!.className)
        // Placing the order has already removed the basket from the session, before the
        // confirmation screen even runs.
        assertNull(AppSession.getBasket(context))
        val confirmation = Robolectric.buildActivity(OrderConfirmationActivity::class.java, started).setup().get()
        val lines = confirmation.findViewById<RecyclerView>(R.id.orderHistoryItemsRecyclerView)
        // The order lines load asynchronously, so the adapter is null until the backend answers.
        Backend.until { lines.adapter != null }
        assertEquals(1, lines.adapter!!.itemCount)
        // The payment method row only appears after the details layout is tapped, hence the tap
        // before the isShown check.
        Backend.tap(confirmation.findViewById<View>(R.id.orderItemDetailsLayout))
        assertTrue(confirmation.findViewById<View>(R.id.orderItemsPaymentMethod).isShown)
        assertEquals("Paid in cash", confirmation.findViewById<TextView>(R.id.orderItemsPaymentMethod).text.toString())
        assertTrue(confirmation.findViewById<TextView>(R.id.orderItemsTotalAmount).text.contains("40"))
        confirmation.onBackPressed()
        // The confirmation's result code is fed back to the basket by hand, since Robolectric does
        // not deliver it, and the basket passes on 121 as its own result.
        shadowOf(basket).receiveResult(started, shadowOf(confirmation).resultCode, null)
        assertEquals(121, shadowOf(basket).resultCode)
    }

    private fun enterCvv(basket: BasketActivity) {
        // Each of the three CVV fields gets one digit, so the CVV reads 1, 2, 3; callers tap
        // nothing afterwards, so filling the last field must be what submits the payment.
        listOf(R.id.enterCvvFirstTextInput, R.id.enterCvvSecondTextInput, R.id.enterCvvThirdTextInput).forEachIndexed { i, id ->
            basket.findViewById<TextInputLayout>(id).editText!!.setText("${i + 1}")
        }
    }

    @Test
    fun aSavedCardTakesTheCvvAndPaysOnlyWhenTheBillingStandInIsSetThrough3DSecure() {
        // First pass: card payments are still disabled, so the payment fails with a toast naming
        // payCard, no screen opens and the basket stays in the session.
        val (basket, _) = checkout("nonce-Visa-0002-12/30-3ds")
        Backend.tap(basket.findViewById<View>(R.id.recentCardView))
        Backend.tap(basket.findViewById<View>(R.id.checkoutButtonLayout))
        Backend.until { basket.findViewById<View>(R.id.enterCvvLayout).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, basket.findViewById<View>(R.id.enterCvvLayout).visibility)
        enterCvv(basket)
        Backend.until { ShadowToast.getTextOfLatestToast() != null }
        assertTrue(ShadowToast.getTextOfLatestToast().contains("payCard"))
        assertNull(shadowOf(basket).peekNextStartedActivity())
        assertNotNull(AppSession.getBasket(context))

        // Second pass on the same screen: with card payments enabled, typing the CVV again reaches
        // the confirmation, showing that the failed attempt left the CVV step usable.
        BraintreeFragment.cardPaymentsEnabled = true
        enterCvv(basket)
        Backend.until { shadowOf(basket).peekNextStartedActivity() != null }
        assertEquals(OrderConfirmationActivity::class.java.name, shadowOf(basket).nextStartedActivity.component!!.className)
    }

    @Test
    fun aRestaurantClosedMeanwhileShowsTheClosedBannerWhichClosesOnTap() {
        val (basket, types) = checkout()
        Backend.tap(types.getValue("cash"))
        // Cash was chosen at noon today; moving the clock one month and one day on places the
        // checkout inside the restaurant's vacation.
        now = now.plusMonths(1).plusDays(1)
        Backend.tap(basket.findViewById<View>(R.id.checkoutButtonLayout))
        val banner = basket.findViewById<View>(R.id.errorDialogLayout)
        Backend.until { banner.visibility == View.VISIBLE }
        assertTrue(basket.findViewById<TextView>(R.id.errorDialogText).text.startsWith(basket.getString(R.string.restaurant_closed_string)))
        // The closed banner replaces placing the order, so no activity has been started.
        assertNull(shadowOf(basket).peekNextStartedActivity())
        Backend.tap(banner)
        assertEquals(View.GONE, banner.visibility)
    }

    @Test
    fun aNewCardIsCheckedByTheFormThenTokenisedAndSavedAtTheBackend() {
        val (basket, types) = checkout()
        Backend.tap(types.getValue("card"))
        val started = shadowOf(basket).nextStartedActivity
        val add = Robolectric.buildActivity(AddCardActivity::class.java, started).setup().get()
        val form = add.findViewById<CardForm>(R.id.cardForm)
        val number = form.findViewById<EditText>(R.id.bt_card_form_card_number)
        // A four-digit number is rejected by the card form, which keeps the add button disabled
        // and the tap below does not finish the screen.
        number.setText("1234")
        form.findViewById<EditText>(R.id.bt_card_form_expiration).setText("1230")
        form.findViewById<EditText>(R.id.bt_card_form_cardholder_name).setText("Ann")
        form.onEditorAction(number, EditorInfo.IME_ACTION_GO, null)
        assertTrue(!add.findViewById<View>(R.id.addCardButton).isEnabled)
        Backend.tap(add.findViewById<View>(R.id.addCardButton))
        assertTrue(!add.isFinishing)
        number.setText("4111111111111111")
        form.onEditorAction(number, EditorInfo.IME_ACTION_GO, null)
        Backend.tap(add.findViewById<View>(R.id.addCardButton))
        assertEquals(Activity.RESULT_OK, shadowOf(add).resultCode)

        // The same result intent is delivered twice: with card payments disabled the save fails
        // with an updateCreditCard toast, and once they are enabled it succeeds and the button
        // label names the Visa card.
        shadowOf(basket).receiveResult(started, Activity.RESULT_OK, shadowOf(add).resultIntent)
        assertTrue(ShadowToast.getTextOfLatestToast().contains("updateCreditCard"))
        BraintreeFragment.cardPaymentsEnabled = true
        shadowOf(basket).receiveResult(started, Activity.RESULT_OK, shadowOf(add).resultIntent)
        val label = basket.findViewById<TextView>(R.id.basketTextView)
        Backend.until { label.text.contains(basket.getString(R.string.visa)) }
        assertEquals(basket.getString(R.string.place_order, basket.getString(R.string.visa)), label.text.toString())
        // Reading the cards back from the backend confirms the card was stored, not only shown.
        assertEquals("visa", Backend.value<PaymentCard> { ApiCalls.loadCreditCards(context, it) }.cardType)
    }

    @Test
    fun mobilePayRegistersTheOrderSwitchesAppsAndOnlyATestSetSaleCompletesIt() {
        val (basket, types) = checkout()
        Backend.tap(types.getValue("mobile-pay"))
        // Without the MobilePay app installed the basket opens a view intent instead of the
        // payment app.
        placeOrder(basket)
        assertEquals(Intent.ACTION_VIEW, shadowOf(basket).nextStartedActivity.action)

        MobilePay.getInstance().appInstalled = true
        placeOrder(basket)
        val payment = shadowOf(basket).nextStartedActivity
        // With the app installed the payment intent is started; the order id generated for it is
        // kept in the session basket.
        assertEquals("dk.mobilepay.sdk.PAY", payment.action)
        val orderId = AppSession.getBasket(context)!!.mobilePayOrderIdGenerator!!.orderId
        // A successful result while the payment is not marked paid ends in the failed-payment
        // toast, and a cancel starts nothing.
        shadowOf(basket).receiveResult(payment, Activity.RESULT_OK, null)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(basket.getString(R.string.payment_method_payment_failed)))
        shadowOf(basket).receiveResult(payment, Activity.RESULT_CANCELED, null)
        assertNull(shadowOf(basket).peekNextStartedActivity())

        placeOrder(basket)
        // Placing the order again reuses the same MobilePay order id rather than registering a new
        // one.
        assertEquals(orderId, AppSession.getBasket(context)!!.mobilePayOrderIdGenerator!!.orderId)
        MobilePay.getInstance().paid = true
        shadowOf(basket).receiveResult(shadowOf(basket).nextStartedActivity, Activity.RESULT_OK, null)
        Backend.until { shadowOf(basket).peekNextStartedActivity() != null }
        val confirmation = shadowOf(basket).nextStartedActivity
        assertEquals(OrderConfirmationActivity::class.java.name, confirmation.component!!.className)
        // The confirmation's order is read back from the backend by the id in its intent, and its
        // paidBy is expected to be 2.
        val order = Backend.value<OrderModel> { RestaurantApi.OrderRunnable(context, confirmation.getIntExtra("order_id_key", 0), it).run() }
        assertEquals(2, order.order!!.paidBy)
    }

    @Test
    fun aCardPaymentTheBackendCannotTakeFreesTheScreenAndAsksForLogin() {
        val (basket, _) = checkout("nonce-Visa-1111-12/30")
        BraintreeFragment.cardPaymentsEnabled = true
        Backend.tap(basket.findViewById<View>(R.id.recentCardView))
        Backend.tap(basket.findViewById<View>(R.id.checkoutButtonLayout))
        Backend.until { basket.findViewById<View>(R.id.enterCvvLayout).visibility == View.VISIBLE }
        // a backend that has lost the session refuses the order
        server!!.stop()
        // The new server is started without logging in, so it has no session for the order the CVV
        // is about to submit.
        server = Backend.start({ now })
        enterCvv(basket)
        Backend.until { shadowOf(basket).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, shadowOf(basket).nextStartedActivity.component!!.className)
        // The progress overlay is hidden again when the app is sent to login, leaving the screen
        // usable.
        assertEquals(View.GONE, basket.findViewById<View>(R.id.progressBarLayout).visibility)
    }

    @Test
    fun aMobilePayOrderRegisteredFromAnEarlierScreenIsShownWhenPaid() {
        val (basket, types) = checkout()
        MobilePay.getInstance().appInstalled = true
        Backend.tap(types.getValue("mobile-pay"))
        placeOrder(basket)
        // Consumes the payment intent started by the first basket screen.
        shadowOf(basket).nextStartedActivity
        // A second basket screen built from the same intent pays the order the first screen
        // already registered, and still reaches the confirmation.
        val again = Robolectric.buildActivity(BasketActivity::class.java, basket.intent).setup().get()
        Backend.tap(again.findViewById<View>(R.id.checkoutButtonLayout))
        Backend.tap(Backend.paymentTypes(again).getValue("mobile-pay"))
        placeOrder(again)
        MobilePay.getInstance().paid = true
        shadowOf(again).receiveResult(shadowOf(again).nextStartedActivity, Activity.RESULT_OK, null)
        Backend.until { shadowOf(again).peekNextStartedActivity() != null }
        assertEquals(OrderConfirmationActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }
}
