/*
 * Robolectric checks of the logged-in profile tab against a stub backend: each check builds Ann's
 * session through profile(), drives a screen by tapping views, then confirms results both on
 * screen and through ApiCalls against the server. Screens started from Home are captured as
 * intents with open() and then built as activities of their own, so every later step acts on that
 * new activity. Backend.until is called after each tap before asserting, because the work the tap
 * starts has to land first. stop() ends the server and clears AppSession so the next check begins
 * logged out.
 */
package com.jalnetro.jalnetro.user

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.braintreepayments.cardform.view.CardForm
import com.google.android.material.textfield.TextInputLayout
import com.jalnetro.jalnetro.Backend
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.api.service.ApiCalls
import com.jalnetro.jalnetro.model.UserAccount
import com.jalnetro.jalnetro.model2.PaymentCard
import com.jalnetro.jalnetro.onboarding.HomeActivity
import com.jalnetro.jalnetro.order.history.OrderHistoryActivity
import com.jalnetro.jalnetro.request.PaymentNonceRequest
import com.jalnetro.jalnetro.user.cards.PaymentMethodsActivity
import com.jalnetro.jalnetro.user.login.LoginActivity
import com.jalnetro.jalnetro.user.profile.ProfileFragment
import com.jalnetro.jalnetro.user.profile.details.ProfileDetailsActivity
import com.jalnetro.jalnetro.user.profile.details.delete.DeleteUserActivity
import com.jalnetro.jalnetro.user.profile.marketing.MarketingOptionsActivity
import com.jalnetro.jalnetro.util.AppSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.BackendServer

@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    /**
     * Null until profile() starts it, so stop() also works after a check that never started a
     * server.
     */
    private var server: BackendServer? = null
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun stop() {
        server?.stop()
        AppSession.clearSession(context)
    }

    /** Home's profile tab with Ann logged in; she has no phone yet. */
    private fun profile(): Pair<HomeActivity, ProfileFragment> {
        server = Backend.start()
        // Signing up at the server and saving the result into AppSession makes Ann logged in
        // before Home is built, so Home opens on her account rather than the login flow.
        AppSession.saveProfile(context, Backend.signUp("ann@example.com", "secret12"))
        // The token stored here is the value the push dialog's Yes is expected to send to the
        // backend as the user's message.
        AppSession.setFcmToken(context, "fcm-token-1")
        val home = Backend.home()
        Backend.tap(home.findViewById<View>(R.id.profileNavigationItem))
        // Switching tabs adds the fragment asynchronously, so the lookup on the next line would
        // fail if it ran before the fragment's view exists.
        Backend.until { home.supportFragmentManager.findFragmentByTag("UserProfileFragment")?.view != null }
        return home to home.supportFragmentManager.findFragmentByTag("UserProfileFragment") as ProfileFragment
    }

    /**
     * Taps a view on Home and returns the intent Home started, so the caller can build that target
     * activity itself.
     */
    private fun open(home: HomeActivity, id: Int): Intent {
        Backend.tap(home.findViewById<View>(id))
        return shadowOf(home).nextStartedActivity
    }

    /**
     * Reads the user back from the server rather than from AppSession, so assertions prove that a
     * change reached the backend and not just the local session.
     */
    private fun currentUser() = Backend.value<UserAccount> { ApiCalls.CurrentUserTask(context, it).run() }

    /**
     * Replaces the whole text of the EditText with the given id.
     */
    private fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    @Test
    fun theTabShowsTheUserWithTheRedDotAndThePushDialogsYesSendsTheToken() {
        val (home, _) = profile()
        assertEquals("Hi Ann", home.findViewById<TextView>(R.id.userNameTextView).text.toString())
        assertEquals("ann@example.com", home.findViewById<TextView>(R.id.userEmailTextView).text.toString())
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.profileDetailsRedDot).visibility)
        val push = home.supportFragmentManager.findFragmentByTag("PushNotificationsDialog") as DialogFragment
        Backend.tap(push.view!!.findViewById<View>(R.id.yesButton))
        // The session's message field is filled once the token upload answers; waiting for it
        // keeps the server read below from racing the upload.
        Backend.until { AppSession.loadProfile(context)!!.message != null }
        assertEquals("fcm-token-1", currentUser().message)
    }

    @Test
    fun detailsRefuseAnEmptyNameAndSaveNameAndPhoneAtTheBackend() {
        val (home, _) = profile()
        val details = Robolectric.buildActivity(ProfileDetailsActivity::class.java, open(home, R.id.profileDetailsLayout)).setup().get()
        type(details, R.id.callingCodeTextInputEditText, "+45")
        type(details, R.id.phoneNumberTextInputEditText, "12345678")
        // A name of a single space must count as empty, so Save stays disabled even though the
        // phone fields are filled.
        type(details, R.id.nameTextInputEditText, " ")
        assertFalse(details.findViewById<View>(R.id.saveButton).isEnabled)
        type(details, R.id.nameTextInputEditText, "Anna")
        Backend.tap(details.findViewById<View>(R.id.saveButton))
        Backend.until { AppSession.loadProfile(context)!!.name == "Anna" }
        val user = currentUser()
        assertEquals("Anna", user.name)
        assertEquals("12345678", user.phone)
        // The calling code typed as "+45" comes back from the server as the number 45, without the
        // plus sign.
        assertEquals(45, user.callingCode)
    }

    /** The delete screen, as profile details' delete link and its dialog's Yes open it. */
    private fun deleteScreen(): DeleteUserActivity {
        val (home, _) = profile()
        val details = Robolectric.buildActivity(ProfileDetailsActivity::class.java, open(home, R.id.profileDetailsLayout)).setup().get()
        Backend.tap(details.findViewById<View>(R.id.deleteProfileTextView))
        // Draining the main looper lets the dialog fragment be committed; without it the tag
        // lookup below returns null.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        Backend.tap((details.supportFragmentManager.findFragmentByTag("DeleteProfileDialog") as DialogFragment).view!!.findViewById<View>(R.id.yesButton))
        val deleteIntent = shadowOf(details).nextStartedActivity
        // Fails early here if Yes started some other screen, before trying to build the delete
        // activity from the intent.
        assertEquals(DeleteUserActivity::class.java.name, deleteIntent.component!!.className)
        return Robolectric.buildActivity(DeleteUserActivity::class.java, deleteIntent).setup().get()
    }

    @Test
    fun theAccountsPasswordDeletesIt() {
        val delete = deleteScreen()
        // On a fresh delete screen the reset-code fields are hidden, so the password route is the
        // default.
        assertTrue(!delete.findViewById<View>(R.id.resetCodeFirstTextInput).isShown)
        delete.findViewById<TextInputLayout>(R.id.passwordTextInput).editText!!.setText("secret12")
        Backend.tap(delete.findViewById<View>(R.id.deleteProfileTextView))
        Backend.until { delete.isFinishing }
        // RESULT_OK plus a null saved profile shows the screen both reported success and logged
        // the user out.
        assertEquals(Activity.RESULT_OK, shadowOf(delete).resultCode)
        assertNull(AppSession.loadProfile(context))
    }

    @Test
    fun deletingTheAccountRefusesAWrongPasswordOrCodeAndTakesTheMailedCode() {
        val delete = deleteScreen()
        val password = delete.findViewById<TextInputLayout>(R.id.passwordTextInput)
        password.editText!!.setText("wrong123")
        Backend.tap(delete.findViewById<View>(R.id.deleteProfileTextView))
        // A wrong password leaves the screen open and puts an error on the password field instead
        // of finishing.
        Backend.until { password.error != null }
        assertNotNull(password.error)

        Backend.tap(delete.findViewById<View>(R.id.forgotPasswordTextView))
        // Forgot-password makes the server mail a reset code, recorded in mailLog; waiting for it
        // ensures a code exists to read.
        Backend.until { server!!.mailLog.isNotEmpty() }
        val codes = listOf(R.id.resetCodeFirstTextInput, R.id.resetCodeSecondTextInput, R.id.resetCodeThirdTextInput, R.id.resetCodeFourthTextInput)
        // Spreads a code over the four single-character fields in order, one character each; a
        // code shorter than four characters would throw on code[i].
        fun enter(code: String) = codes.forEachIndexed { i, id -> delete.findViewById<TextInputLayout>(id).editText!!.setText(code[i].toString()) }
        // The code is taken as the text after the last space of the newest mail.
        val code = server!!.mailLog.last().substringAfterLast(" ")
        // Picks a wrong code that can never equal the mailed one: if the mailed code is "0000" it
        // enters "1111", otherwise "0000".
        enter(if (code == "0000") "1111" else "0000")
        Backend.tap(delete.findViewById<View>(R.id.deleteProfileTextView))
        Backend.until { delete.findViewById<View>(R.id.errorMessageTextView).visibility == View.VISIBLE }
        assertFalse(delete.isFinishing)
        enter(code)
        Backend.tap(delete.findViewById<View>(R.id.deleteProfileTextView))
        Backend.until { delete.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(delete).resultCode)
        assertNull(AppSession.loadProfile(context))
        // Backend.call is used instead of value because the current-user request is expected to
        // fail now that the account is gone.
        assertNotNull(Backend.call<UserAccount> { ApiCalls.CurrentUserTask(context, it).run() }.error)
    }

    @Test
    fun marketingChoicesAreSavedAtTheBackendAndShownOnReopening() {
        val (home, _) = profile()
        val intent = open(home, R.id.marketingPreferencesTextView)
        val marketing = Robolectric.buildActivity(MarketingOptionsActivity::class.java, intent).setup().get()
        marketing.findViewById<CheckBox>(R.id.smsCheckBox).isChecked = true
        // Checking a box saves at once with no save button, so the check waits until the server
        // shows the choice.
        Backend.until { currentUser().optInOptions?.sms == true }
        marketing.findViewById<CheckBox>(R.id.pushNotificationCheckBox).isChecked = true
        Backend.until { currentUser().optInOptions?.marketingPush == true }
        val user = currentUser().optInOptions!!
        assertTrue(user.sms && user.marketingPush && !user.email)
        // Building a new activity from the same intent shows that the screen loads the saved
        // choices rather than keeping them in memory.
        val again = Robolectric.buildActivity(MarketingOptionsActivity::class.java, intent).setup().get()
        assertTrue(again.findViewById<CheckBox>(R.id.smsCheckBox).isChecked)
        assertFalse(again.findViewById<CheckBox>(R.id.emailCheckBox).isChecked)
    }

    @Test
    fun paymentMethodsShowTheSavedCardDeleteItAndCheckANewOne() {
        val (home, _) = profile()
        // The card is saved through the API before the screen opens, so the screen has a stored
        // card to list when it loads.
        Backend.value<PaymentCard> { ApiCalls.saveCreditCard(context, PaymentNonceRequest("nonce-Visa-1111-12/30"), it) }
        val cards = Robolectric.buildActivity(PaymentMethodsActivity::class.java, open(home, R.id.paymentMethodsLayout)).setup().get()
        val number = cards.findViewById<TextView>(R.id.cardNumberTextView)
        Backend.until { number.text.contains("1111") }
        // Only the last four digits are shown, in the form "(...1111)".
        assertEquals("(...1111)", number.text.toString())

        Backend.tap(cards.findViewById<View>(R.id.deleteItem))
        Backend.until { cards.findViewById<View>(R.id.addCardLayout).visibility == View.VISIBLE }
        // After deleting, the add-card layout reappears and the server's card list reports no
        // result.
        assertFalse(Backend.value<PaymentCard> { ApiCalls.loadCreditCards(context, it) }.result)

        val form = cards.findViewById<CardForm>(R.id.cardForm)
        form.findViewById<EditText>(R.id.bt_card_form_card_number).setText("1234")
        form.findViewById<EditText>(R.id.bt_card_form_expiration).setText("1230")
        form.findViewById<EditText>(R.id.bt_card_form_cardholder_name).setText("Ann")
        // The editor action with IME_ACTION_GO makes the form check its fields; "1234" is not a
        // valid card number, so Add stays disabled.
        form.onEditorAction(form.findViewById(R.id.bt_card_form_card_number), android.view.inputmethod.EditorInfo.IME_ACTION_GO, null)
        assertFalse(cards.findViewById<View>(R.id.addCardButton).isEnabled)
        form.findViewById<EditText>(R.id.bt_card_form_card_number).setText("4111111111111111")
        // With a valid number in place the same action enables Add.
        form.onEditorAction(form.findViewById(R.id.bt_card_form_card_number), android.view.inputmethod.EditorInfo.IME_ACTION_GO, null)
        assertTrue(cards.findViewById<View>(R.id.addCardButton).isEnabled)
        Backend.tap(cards.findViewById<View>(R.id.addCardButton))
        Backend.until { ShadowToast.getTextOfLatestToast() != null }
        // The toast text is expected to include the name of the save call, "updateCreditCard".
        assertTrue(ShadowToast.getTextOfLatestToast().contains("updateCreditCard"))
    }

    @Test
    fun logOutClearsTheSessionAndOrderHistoryPrivacyAndTermsOpen() {
        val (home, _) = profile()
        // Order history opens as an activity of the app, while the privacy and terms links open an
        // https page with ACTION_VIEW.
        assertEquals(OrderHistoryActivity::class.java.name, open(home, R.id.orderHistoryLayout).component!!.className)
        for (link in listOf(R.id.privacyPolicyTextView, R.id.termsOfUseTextView)) {
            val page = open(home, link)
            assertEquals(Intent.ACTION_VIEW, page.action)
            assertEquals("https", page.data!!.scheme)
        }

        Backend.tap(home.findViewById<View>(R.id.logOutTextView))
        // The log-out dialog is looked up by tag only after the looper has run its pending commit.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        Backend.tap((home.supportFragmentManager.findFragmentByTag("LogOutDialog") as DialogFragment).view!!.findViewById<View>(R.id.logOutButton))
        // Logging out clears the session synchronously: no wait is needed before this check, and
        // Login is the next screen started.
        assertNull(AppSession.loadProfile(context))
        assertEquals(LoginActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }
}
