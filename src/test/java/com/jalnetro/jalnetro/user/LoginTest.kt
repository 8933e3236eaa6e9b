/*
 * Robolectric tests of LoginActivity and the password recovery screens it opens. Before each test
 * the server is started and one account is signed up; after it the server stops and AppSession is
 * cleared, so a stored profile reflects only that test's login. login() builds the screen with the
 * extras the profile tab passes. Outcomes are read from the shadow's result code, started intents
 * and the profile that AppSession loads.
 */
package com.jalnetro.jalnetro.user

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.jalnetro.jalnetro.Backend
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.model.UserAccount
import com.jalnetro.jalnetro.user.login.LoginActivity
import com.jalnetro.jalnetro.user.password.view.PasswordRecoveryActivity
import com.jalnetro.jalnetro.user.registration.view.activity.RegistrationActivity
import com.jalnetro.jalnetro.util.AppSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendServer

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    /**
     * lateinit is enough because start() assigns it before every test.
     */
    private lateinit var server: BackendServer
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        server = Backend.start()
        // The account that the known-account test and the recovery test log into.
        Backend.signUp("ann@example.com", "secret12")
    }

    @After
    fun stop() {
        server.stop()
        AppSession.clearSession(context)
    }

    /** Login as Home's profile tab opens it. */
    private fun login(): LoginActivity {
        val intent = Intent(context, LoginActivity::class.java)
        // These two extras match the login opened from the profile tab; the close-button test
        // builds one without the navigation flag.
        intent.putExtra("country_code_key", "DK")
        intent.putExtra("navigation_bar_key", true)
        return Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
    }

    private fun type(activity: Activity, id: Int, text: String) {
        // Text is set on the layout's EditText, so the listeners that enable the button react as
        // they would to typing.
        activity.findViewById<TextInputLayout>(id).editText!!.setText(text)
    }

    @Test
    fun aKnownAccountLogsInAndTheProfileIsStored() {
        val login = login()
        val button = login.findViewById<View>(R.id.logInButton)
        // The button stays disabled until both fields hold text.
        assertFalse(button.isEnabled)
        type(login, R.id.emailTextInput, "ann@example.com")
        type(login, R.id.passwordTextInput, "secret12")
        assertTrue(button.isEnabled)
        Backend.tap(button)
        // The screen finishes only after the login request answers, so the test waits for that.
        Backend.until { login.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        assertEquals("ann@example.com", AppSession.loadProfile(context)!!.email)
    }

    @Test
    fun aWrongPasswordShowsTheErrorAndStays() {
        val login = login()
        type(login, R.id.emailTextInput, "ann@example.com")
        type(login, R.id.passwordTextInput, "wrong123")
        Backend.tap(login.findViewById<View>(R.id.logInButton))
        // Either error display counts: the password field's error or the separate message view.
        Backend.until { login.findViewById<TextInputLayout>(R.id.passwordTextInput).error != null || login.findViewById<View>(R.id.userExistError).visibility == View.VISIBLE }
        assertFalse(login.isFinishing)
        assertNull(AppSession.loadProfile(context))
    }

    @Test
    fun aMalformedEmailIsRefusedBeforeAnyRequest() {
        val login = login()
        type(login, R.id.emailTextInput, "ann-example.com")
        type(login, R.id.passwordTextInput, "secret12")
        Backend.tap(login.findViewById<View>(R.id.logInButton))
        assertNotNull(login.findViewById<TextInputLayout>(R.id.emailTextInput).error)
        // The progress layout stays gone, which shows that no request was started.
        assertEquals(View.GONE, login.findViewById<View>(R.id.progressBarLayout).visibility)
    }

    @Test
    fun facebookEndsCancelledAndCloseHomeAndOrdersLeaveWithTheirCodes() {
        val login = login()
        // The social login button gets no answer here, and the screen must stay open.
        Backend.tap(login.findViewById<View>(R.id.fbButton))
        assertFalse(login.isFinishing)
        Backend.tap(login.findViewById<View>(R.id.ordersNavigationItem))
        // The test pins the result code the orders tab finishes with; the order tab's code is
        // checked below.
        assertEquals(-8, shadowOf(login).resultCode)
        val again = login()
        Backend.tap(again.findViewById<View>(R.id.orderNavigationItem))
        assertEquals(-6, shadowOf(again).resultCode)
        // Without the navigation flag, closing cancels and finishes the screen.
        val fromBasket = Robolectric.buildActivity(LoginActivity::class.java, Intent(context, LoginActivity::class.java).putExtra("country_code_key", "DK")).setup().get()
        Backend.tap(fromBasket.findViewById<View>(R.id.closeIconImageView))
        assertEquals(Activity.RESULT_CANCELED, shadowOf(fromBasket).resultCode)
        assertTrue(fromBasket.isFinishing)
    }

    @Test
    fun createAccountOpensRegistrationWithTheEmailAndItsUserComesBack() {
        val login = login()
        type(login, R.id.emailTextInput, "bo@example.com")
        Backend.tap(login.findViewById<View>(R.id.createUserButton))
        val registration = shadowOf(login).nextStartedActivityForResult
        assertEquals(RegistrationActivity::class.java.name, registration.intent.component!!.className)
        assertEquals("bo@example.com", registration.intent.getStringExtra("email_address_key"))
        val user = UserAccount()
        user.email = "bo@example.com"
        // The registration result is delivered by hand with a user, whose email must then appear
        // in the stored profile.
        shadowOf(login).receiveResult(registration.intent, Activity.RESULT_OK, Intent().putExtra("user_key", user))
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        assertEquals("bo@example.com", AppSession.loadProfile(context)!!.email)
    }

    @Test
    fun aForgottenPasswordIsResetWithTheMailedCode() {
        val login = login()
        type(login, R.id.emailTextInput, "ann@example.com")
        Backend.tap(login.findViewById<View>(R.id.forgotPasswordTextView))
        val intent = shadowOf(login).nextStartedActivityForResult.intent
        val recovery = Robolectric.buildActivity(PasswordRecoveryActivity::class.java, intent).setup().get()
        assertTrue(recovery.supportFragmentManager.findFragmentByTag("ForgotPasswordEmailFragment") != null)

        Backend.tap(recovery.findViewById<View>(R.id.nextButton))
        Backend.until { recovery.supportFragmentManager.findFragmentByTag("PasswordRecoveryCodeFragment")?.view != null }
        // Back from the code step must return to the email step, which is then submitted again.
        recovery.onBackPressed()
        Backend.until { recovery.supportFragmentManager.findFragmentByTag("ForgotPasswordEmailFragment")?.isAdded == true }
        assertTrue(recovery.supportFragmentManager.findFragmentByTag("ForgotPasswordEmailFragment")!!.isAdded)
        Backend.tap(recovery.findViewById<View>(R.id.nextButton))
        Backend.until { recovery.supportFragmentManager.findFragmentByTag("PasswordRecoveryCodeFragment")?.view != null }
        // Counting the mails before the resend lets the wait detect the new one.
        val mails = server.mailLog.size
        Backend.tap(recovery.findViewById<View>(R.id.resendCodeTextView))
        Backend.until { server.mailLog.size > mails }
        // The code is the last word of the newest mail.
        val code = server.mailLog.last().substringAfterLast(" ")
        assertEquals(4, code.length)

        // Types one digit into each box, then works through the new-password form: a short
        // password shows the hint, a repeat that does not match sets an error, and a matching pair
        // is submitted.
        fun enter(digits: String) {
            listOf(R.id.resetCodeFirstTextInput, R.id.resetCodeSecondTextInput, R.id.resetCodeThirdTextInput, R.id.resetCodeFourthTextInput)
                .forEachIndexed { i, id -> type(recovery, id, digits[i].toString()) }
            Backend.tap(recovery.findViewById<View>(R.id.nextButton))
            Backend.until { recovery.supportFragmentManager.findFragmentByTag("ForgotPasswordFragment")?.view != null }
            type(recovery, R.id.passwordTextInput, "short")
            type(recovery, R.id.repeatPasswordTextInput, "short")
            Backend.tap(recovery.findViewById<View>(R.id.createButton))
            assertEquals(View.VISIBLE, recovery.findViewById<View>(R.id.passwordHintLayout).visibility)
            type(recovery, R.id.passwordTextInput, "newpass12")
            type(recovery, R.id.repeatPasswordTextInput, "newpass13")
            Backend.tap(recovery.findViewById<View>(R.id.createButton))
            assertNotNull(recovery.findViewById<TextInputLayout>(R.id.repeatPasswordTextInput).error)
            type(recovery, R.id.repeatPasswordTextInput, "newpass12")
            Backend.tap(recovery.findViewById<View>(R.id.createButton))
        }
        // Picks a wrong code that always differs from the real one: 1111 when the code is 0000,
        // otherwise 0000.
        enter(if (code == "0000") "1111" else "0000")
        // After a wrong code, the code step is shown again and recovery stays open.
        Backend.until { recovery.supportFragmentManager.findFragmentByTag("PasswordRecoveryCodeFragment")?.isVisible == true }
        assertFalse(recovery.isFinishing)

        enter(code)
        Backend.until { recovery.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(recovery).resultCode)
        assertTrue(shadowOf(recovery).resultIntent.getParcelableExtra<UserAccount>("user_key")!!.result)
        // back in Login the reset account is logged in
        shadowOf(login).receiveResult(intent, Activity.RESULT_OK, shadowOf(recovery).resultIntent)
        assertTrue(login.isFinishing)
        assertEquals("ann@example.com", AppSession.loadProfile(login)!!.email)
    }
}
