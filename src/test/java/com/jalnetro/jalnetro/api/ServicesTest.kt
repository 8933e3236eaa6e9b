/*
 * Drives the app's network calls end to end against a stub backend started before each test and
 * stopped after it. Each call is wrapped in Backend.call or Backend.value, which wait for the
 * callback. Backend.call hands back the whole outcome (value, error code, completion, callback
 * thread) and Backend.value just the value. Tests that need a user first sign up through the stub
 * and store the returned account with AppSession.saveProfile, so calls that read the session
 * profile act as that user. The last test points the base URL at a server whose every reply has an
 * empty body.
 */
package com.jalnetro.jalnetro.api

import android.content.Context
import android.net.ConnectivityManager
import com.jalnetro.jalnetro.Backend
import com.jalnetro.jalnetro.api.service.ApiCalls
import com.jalnetro.jalnetro.api.service.FamilyApi
import com.jalnetro.jalnetro.api.service.OrderApi
import com.jalnetro.jalnetro.api.service.PushTokenApi
import com.jalnetro.jalnetro.api.service.RestaurantApi
import com.jalnetro.jalnetro.api.service.ServiceApi
import com.jalnetro.jalnetro.model.AppUpdateInfo
import com.jalnetro.jalnetro.model.CountryInfo
import com.jalnetro.jalnetro.model.FamilyModel
import com.jalnetro.jalnetro.model.FeeList
import com.jalnetro.jalnetro.model.MenuCategoryList
import com.jalnetro.jalnetro.model.OrderList
import com.jalnetro.jalnetro.model.OrderModel
import com.jalnetro.jalnetro.model.PromoResponse
import com.jalnetro.jalnetro.model.RegistrationStatus
import com.jalnetro.jalnetro.model.ThemeColors
import com.jalnetro.jalnetro.model.UserAccount
import com.jalnetro.jalnetro.model2.ApiResult
import com.jalnetro.jalnetro.model2.ClientToken
import com.jalnetro.jalnetro.model2.OpeningTimes
import com.jalnetro.jalnetro.model2.PaymentCard
import com.jalnetro.jalnetro.model2.PaymentResponse
import com.jalnetro.jalnetro.request.PaymentNonceRequest
import com.jalnetro.jalnetro.request.ResetRequest
import com.jalnetro.jalnetro.request.UserRequest
import com.jalnetro.jalnetro.request.order.OrderAddon
import com.jalnetro.jalnetro.request.order.OrderItem
import com.jalnetro.jalnetro.request.order.OrderRequest
import com.jalnetro.jalnetro.network.NetworkRequest
import com.jalnetro.jalnetro.user.login.model.FacebookLoginModel
import com.jalnetro.jalnetro.user.login.model.LoginModel
import com.jalnetro.jalnetro.user.password.PasswordRecoveryModel
import com.jalnetro.jalnetro.user.registration.model.FacebookRegistrationModel
import com.jalnetro.jalnetro.util.AppSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendServer
import com.jalnetro.jalnetro.net.request.ApiConfig
import com.jalnetro.jalnetro.network.Callback
import com.jalnetro.jalnetro.network.NetworkManager

@RunWith(RobolectricTestRunner::class)
class ServicesTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Assigned in start, which JUnit runs before every test, so it is always set when a test or
     * stop reads it.
     */
    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = Backend.start()
    }

    @After
    fun stop() {
        server.stop()
        // Clearing the session after stopping the server removes the profile that signUp stored,
        // so it cannot leak into the next test.
        AppSession.clearSession(context)
    }

    /**
     * Creates the account on the stub server and stores it in the session; returns the account for
     * tests that need its fields.
     */
    private fun signUp(email: String, password: String): UserAccount {
        val account = Backend.signUp(email, password)
        AppSession.saveProfile(context, account)
        return account
    }

    /**
     * Logs in by email and password for family 1 through LoginCodeTask and returns the full
     * outcome, so callers can check the error code as well as the value.
     */
    private fun login(email: String, password: String) = Backend.call<UserAccount> {
        val model = LoginModel()
        model.email = email
        model.password = password
        model.familyId = 1
        ApiCalls.LoginCodeTask(context, model, it).run()
    }

    @Test
    fun familyCustomisationMenuOpeningTimesCountriesVersionAndDevice() {
        val family = Backend.call<FamilyModel> { FamilyApi().fetchFamily(context, "1", it) }
        // The success callback is delivered on the main thread.
        assertTrue(family.onMainThread)
        // Family "1" lists restaurants 11 and 12 in that order; restaurant 11 then serves the
        // menu, opening times and orders used below.
        assertEquals(listOf(11, 12), family.value!!.restaurants!!.map { it.restaurantId })
        assertEquals("#C62828", Backend.value<ThemeColors> { FamilyApi.CustomizationsRunnable(context, "1", it).run() }.primaryColor)
        assertEquals(2, Backend.value<MenuCategoryList> { RestaurantApi().fetchMenu(context, "11", it) }.size)
        val times = Backend.value<OpeningTimes> { RestaurantApi.OpeningTimesRunnable(context, "11", it).run() }
        // Either state is accepted, so the check does not depend on the time of day the test runs.
        assertTrue(times.nextOpeningTime!!.openingState in listOf("Open", "Closed"))
        assertEquals("45", Backend.value<CountryInfo> { ServiceApi.CountriesRunnable(context, it).run() }.currentCountry!!.callingCode)
        // Version 1 needs no update; saving a push token only reports completion.
        assertFalse(Backend.value<AppUpdateInfo> { ApiCalls.CheckVersionTask(context, 1, it).run() }.needUpdate)
        assertTrue(Backend.call<Any> { PushTokenApi.savePushToken(context, "device-1", it) }.complete)
    }

    @Test
    fun serviceErrorsAreMappedToTheirCodes() {
        // Unknown ids ("99"), and reading the current user without a stored profile, all end in
        // error code 1001.
        assertEquals(1001, Backend.call<FamilyModel> { FamilyApi().fetchFamily(context, "99", it) }.error)
        assertEquals(1001, Backend.call<MenuCategoryList> { RestaurantApi().fetchMenu(context, "99", it) }.error)
        assertEquals(1001, Backend.call<UserAccount> { ApiCalls.CurrentUserTask(context, it).run() }.error)
        // With the active network info removed, the same family request that succeeds above ends
        // in 1002 instead.
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertEquals(1002, Backend.call<FamilyModel> { FamilyApi().fetchFamily(context, "1", it) }.error)
    }

    @Test
    fun accountsSignUpLogInReadAndUpdate() {
        signUp("ann@example.com", "secret12")
        // After sign-up, verifyEmail reports the address as already registered.
        assertTrue(Backend.value<RegistrationStatus> { ApiCalls.verifyEmail(context, "ann@example.com", 1, it) }.alreadyRegistered)
        // A wrong password gives 1005; the right one returns an account that is saved, so
        // updateUser patches that user.
        assertEquals(1005, login("ann@example.com", "wrong123").error)
        val account = login("ann@example.com", "secret12").value!!
        AppSession.saveProfile(context, account)
        // updateUser is sent as PATCH with only the name; CurrentUserTask then reads back "Ann
        // Lee".
        assertTrue(Backend.value<ApiResult> { ApiCalls.updateUser(context, UserRequest("Ann Lee"), NetworkRequest.HttpMethod.patchCode, it) }.result)
        assertEquals("Ann Lee", Backend.value<UserAccount> { ApiCalls.CurrentUserTask(context, it).run() }.name)
    }

    @Test
    fun externalAccountsAskForRegistrationThenRefuseADuplicate() {
        val login = FacebookLoginModel()
        login.idToken = "fb-1"
        // An unknown external token is refused at login with 1007; registering it returns a
        // non-empty token, a second registration with the same token gives 1006, and login then
        // succeeds.
        assertEquals(1007, Backend.call<UserAccount> { ApiCalls.LoginTask(context, login, it).run() }.error)
        val registration = FacebookRegistrationModel()
        registration.idToken = "fb-1"
        assertTrue(Backend.value<UserAccount> { ApiCalls.RegistrationTask(context, registration, it).run() }.token.isNotEmpty())
        assertEquals(1006, Backend.call<UserAccount> { ApiCalls.RegistrationTask(context, registration, it).run() }.error)
        assertTrue(Backend.value<UserAccount> { ApiCalls.LoginTask(context, login, it).run() }.result)
    }

    @Test
    fun passwordResetNeedsTheMailedCode() {
        signUp("bo@example.com", "first123")
        assertTrue(Backend.call<Any> { ApiCalls.PasswordResetTask(context, ResetRequest("bo@example.com", 1), it).run() }.complete)
        // The stub records each mail it sends; the code is the last word of the latest one.
        val code = server.mailLog.last().substringAfterLast(" ")
        val model = PasswordRecoveryModel()
        model.email = "bo@example.com"
        model.newPassword = "second123"
        model.verifyPassword = "second123"
        model.familyId = 1
        // A wrong confirmation token leaves result false, and only the mailed code lets the new
        // password log in.
        model.confirmationToken = "000000x"
        assertFalse(Backend.value<UserAccount> { ApiCalls.PasswordTask(context, model, it).run() }.result)
        model.confirmationToken = code
        Backend.value<UserAccount> { ApiCalls.PasswordTask(context, model, it).run() }
        assertTrue(login("bo@example.com", "second123").value!!.result)
    }

    @Test
    fun accountDeletionNeedsTheMailedCode() {
        signUp("cy@example.com", "first123")
        // requestDeletionCode mails a code in the same way the reset does.
        assertTrue(Backend.call<Any> { ApiCalls.requestDeletionCode(context, it) }.complete)
        val code = server.mailLog.last().substringAfterLast(" ")
        // This ApiResult is the one from the model package, written out in full because the import
        // names the model2 class of the same name; "nope" is refused, the mailed code deletes, and
        // login then fails with 1005.
        assertEquals(false, Backend.value<com.jalnetro.jalnetro.model.ApiResult> { ApiCalls.DeleteAccountTask("nope", context, it).run() }.result)
        assertEquals(true, Backend.value<com.jalnetro.jalnetro.model.ApiResult> { ApiCalls.DeleteAccountTask(code, context, it).run() }.result)
        assertEquals(1005, login("cy@example.com", "first123").error)
    }

    @Test
    fun ordersArePricedKeptAndListed() {
        signUp("di@example.com", "first123")
        // Two of item 2001 plus one item 1001 with add-ons 5012 and 5021, ordered at restaurant 11
        // with payment type 1.
        val order = OrderRequest()
        val item = OrderItem()
        item.itemId = 2001
        item.quantity = 2
        val pizza = OrderItem()
        pizza.itemId = 1001
        pizza.quantity = 1
        pizza.addons = listOf(OrderAddon().apply { addonId = 5012 }, OrderAddon().apply { addonId = 5021 })
        order.items = listOf(item, pizza)
        order.restaurantId = 11
        order.paymentTypeId = 1
        // PaymentFeesRunnable prices the order before it is placed; the stub returns four fees.
        val fees = Backend.value<FeeList> { OrderApi.PaymentFeesRunnable(context, order, it).run() }
        assertEquals(4, fees.size)
        val paid = Backend.value<PaymentResponse> { OrderApi().createOrder(context, order, it) }
        assertTrue(paid.result)
        val model = Backend.value<OrderModel> { RestaurantApi.OrderRunnable(context, paid.orderId!!, it).run() }
        // The stored order's total is the three parts summed, 184.0, within 0.001.
        assertEquals(40.0 + 129.0 + 15.0, model.order!!.total!!, 0.001)
        // Order history is per restaurant: 11 lists just the new order id, and 12 lists none.
        assertEquals(listOf(paid.orderId), Backend.value<OrderList> { RestaurantApi().fetchOrderHistory(context, "11", it) }.map { it.orderId })
        assertEquals(0, Backend.value<OrderList> { RestaurantApi().fetchOrderHistory(context, "12", it) }.size)
    }

    @Test
    fun promoCodesAreCheckedAgainstRestaurantAndDates() {
        signUp("ed@example.com", "first123")
        // WELCOME10 is accepted at restaurant 11 only; OLD5 is refused even there.
        assertTrue(Backend.value<PromoResponse> { OrderApi.PromoCodeRunnable(context, "WELCOME10", 11, it).run() }.result)
        assertFalse(Backend.value<PromoResponse> { OrderApi.PromoCodeRunnable(context, "WELCOME10", 12, it).run() }.result)
        assertFalse(Backend.value<PromoResponse> { OrderApi.PromoCodeRunnable(context, "OLD5", 11, it).run() }.result)
    }

    @Test
    fun cardsAreTokenisedSavedReadAndDeleted() {
        signUp("fi@example.com", "first123")
        assertTrue(Backend.value<ClientToken> { ApiCalls.loadClientToken(context, 11, it) }.clientToken.isNotEmpty())
        // The saved card comes back masked to the last four digits carried in the nonce string,
        // and loadCreditCards then reports its type as "visa".
        val saved = Backend.value<PaymentCard> { ApiCalls.saveCreditCard(context, PaymentNonceRequest("nonce-Visa-1111-12/30"), it) }
        assertEquals("**** **** **** 1111", saved.maskedNumber)
        assertEquals("visa", Backend.value<PaymentCard> { ApiCalls.loadCreditCards(context, it) }.cardType)
        // DeleteCardTask runs through checkConnectionAndRun with the same callback; afterwards
        // loadCreditCards reports result false.
        assertTrue(Backend.call<Any> { ApiCalls.checkConnectionAndRun(context, it, ApiCalls.DeleteCardTask(context, it)) }.complete)
        assertFalse(Backend.value<PaymentCard> { ApiCalls.loadCreditCards(context, it) }.result)
    }

    @Test
    fun emptyRepliesAreErrorsAndRequestsWithoutBodyAreSent() {
        // Backend.answering starts a local HTTP server whose replies have an empty body; finally
        // stops it whatever the asserts do.
        val http = Backend.answering("")
        try {
            // The base URL is switched to that server's port on the loopback address, so every
            // call below reaches it.
            ApiConfig.setBaseUrl("http://127.0.0.1:${http.address.port}/")
            val login = LoginModel()
            login.email = "ann@example.com"
            // An empty reply counts as error 1001 for login, external login, loading cards and
            // saving cards alike.
            assertEquals(1001, Backend.call<UserAccount> { ApiCalls.LoginCodeTask(context, login, it).run() }.error)
            assertEquals(1001, Backend.call<UserAccount> { ApiCalls.LoginTask(context, FacebookLoginModel(), it).run() }.error)
            assertEquals(1001, Backend.call<PaymentCard> { ApiCalls.loadCreditCards(context, it) }.error)
            assertEquals(1001, Backend.call<PaymentCard> { ApiCalls.saveCreditCard(context, PaymentNonceRequest("n"), it) }.error)
            var answered = false
            // An ApiConfig for "api/Ping" whose getBody returns null; the test expects such a
            // request to still be sent and its reply to reach onSuccess.
            val bodiless = object : ApiConfig<ApiResult>("api/Ping", 0, ApiResult::class.java) {
                override fun getBody(context: Context): String? = null
            }
            NetworkManager.getInstance().execute(context, bodiless, object : Callback<ApiResult?> {
                override fun onSuccess(result: ApiResult?) { answered = true }
                override fun onError(code: Int, message: String?) {}
            })
            // The callback may arrive after execute returns, so the test waits with Backend.until
            // before asserting.
            Backend.until { answered }
            assertTrue(answered)
        } finally {
            http.stop(0)
        }
    }
}
