/*
 * Robolectric walks through sign-up from Login's create-account button, step by step, against a
 * stub backend. registration() starts the server once per check, builds Login with a country and a
 * typed e-mail, keeps the for-result intent Login starts in opened, and builds
 * RegistrationActivity from it. Each step is a fragment found by tag; next() taps a button and
 * waits for the next tag to be visible. Results are fed back into Login through receiveResult with
 * opened, so Login's reaction to a result code can be checked.
 */
package com.jalnetro.jalnetro.user

import android.app.Activity
import android.content.Intent
import android.text.style.URLSpan
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.jalnetro.jalnetro.Backend
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.api.service.ApiCalls
import com.jalnetro.jalnetro.model.UserAccount
import com.jalnetro.jalnetro.user.login.LoginActivity
import com.jalnetro.jalnetro.user.registration.view.activity.RegistrationActivity
import com.jalnetro.jalnetro.util.AppSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendServer
import android.text.Spanned

@RunWith(RobolectricTestRunner::class)
class RegistrationTest {

    private var server: BackendServer? = null
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Kept so results from the registration screen can be delivered back to this same Login
     * instance.
     */
    private lateinit var login: LoginActivity
    /**
     * The intent Login started for a result; receiveResult needs it to match the request.
     */
    private lateinit var opened: Intent

    @After
    fun stop() {
        server?.stop()
        AppSession.clearSession(context)
    }

    /** Registration as Login's "create account" opens it, with the e-mail typed in Login. */
    private fun registration(email: String, country: String = "DK"): RegistrationActivity {
        // A second call in the same check reuses the running server, and a check that started its
        // own server skips both this start and Ann's sign-up.
        if (server == null) {
            server = Backend.start()
            Backend.signUp("ann@example.com", "secret12")
        }
        // The country_code_key extra is the country the later phone step bases its calling code
        // on, e.g. "DK" gives "+45" and "IE" gives "+353".
        login = Robolectric.buildActivity(LoginActivity::class.java, Intent(context, LoginActivity::class.java).putExtra("country_code_key", country)).setup().get()
        type(login, R.id.emailTextInput, email)
        Backend.tap(login.findViewById<View>(R.id.createUserButton))
        opened = shadowOf(login).nextStartedActivityForResult.intent
        val registration = Robolectric.buildActivity(RegistrationActivity::class.java, opened).setup().get()
        // Registration starts on the e-mail step, or on the phone step when the session already
        // holds a named user, as in the country check.
        Backend.until { shown(registration, "EmailFragment") || shown(registration, "PhoneNumberFragment") }
        return registration
    }

    private fun shown(registration: RegistrationActivity, tag: String) =
        registration.supportFragmentManager.findFragmentByTag(tag)?.isVisible == true

    private fun next(registration: RegistrationActivity, button: Int, tag: String) {
        Backend.tap(registration.findViewById<View>(button))
        Backend.until { shown(registration, tag) }
        // Passing the tag as the message names which step failed to appear.
        assertTrue(tag, shown(registration, tag))
    }

    /**
     * Sets the text of the EditText inside the TextInputLayout with the given id.
     */
    private fun type(activity: Activity, id: Int, text: String) {
        activity.findViewById<TextInputLayout>(id).editText!!.setText(text)
    }

    @Test
    fun theEmailStepRefusesAMalformedOneSendsAKnownOneBackToLoginAndGoesOnWithAFreeOne() {
        val malformed = registration("bo-example.com")
        Backend.tap(malformed.findViewById<View>(R.id.nextButton))
        // A text without "@" is rejected at once on the e-mail step without leaving it.
        assertNotNull(malformed.findViewById<TextInputLayout>(R.id.emailTextInput).error)
        assertTrue(shown(malformed, "EmailFragment"))

        type(malformed, R.id.emailTextInput, "ann@example.com")
        Backend.tap(malformed.findViewById<View>(R.id.nextButton))
        Backend.until { malformed.isFinishing }
        // A known e-mail ends registration with result code 10 rather than RESULT_OK.
        assertEquals(10, shadowOf(malformed).resultCode)
        shadowOf(login).receiveResult(opened, 10, shadowOf(malformed).resultIntent)
        // Login, given code 10, shows the user-exists error and keeps the e-mail the user typed.
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.userExistError).visibility)
        assertEquals("ann@example.com", login.findViewById<TextInputLayout>(R.id.emailTextInput).editText!!.text.toString())

        // A fresh registration with an unused address goes on to the password step.
        next(registration("bo@example.com"), R.id.nextButton, "PasswordFragment")
    }

    @Test
    fun passwordNameAndPhoneStepsSaveTheAccountAtTheBackendAndReturnTheUser() {
        val registration = registration("bo@example.com")
        next(registration, R.id.nextButton, "PasswordFragment")
        type(registration, R.id.passwordTextInput, "short")
        // "short" brings up the password hint, and Create then stays on the password step.
        assertEquals(View.VISIBLE, registration.findViewById<View>(R.id.passwordHintLayout).visibility)
        Backend.tap(registration.findViewById<View>(R.id.createButton))
        assertTrue(shown(registration, "PasswordFragment"))
        type(registration, R.id.passwordTextInput, "secret12")
        next(registration, R.id.createButton, "NameFragment")
        // The account exists after the password step, since the session already holds the new
        // e-mail before name and phone are given.
        assertEquals("bo@example.com", AppSession.loadProfile(context)!!.email)

        type(registration, R.id.nameTextInput, "Bo")
        next(registration, R.id.nextButton, "PhoneNumberFragment")
        // Starting from country "DK" the calling code is prefilled as "+45".
        assertEquals("+45", registration.findViewById<TextInputLayout>(R.id.countryCallingCodeTextInput).editText!!.text.toString())
        // The span range only needs to cover the whole text; two URL links are expected, each
        // opening an https page.
        val links = (registration.findViewById<TextView>(R.id.iHaveReadTextView).text as Spanned).getSpans(0, 1000, URLSpan::class.java)
        assertEquals(2, links.size)
        for (link in links) {
            link.onClick(registration.findViewById(R.id.iHaveReadTextView))
            val page = shadowOf(registration).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, page.action)
            assertEquals("https", page.data!!.scheme)
        }

        type(registration, R.id.phoneNumberTextInput, "87654321")
        // Agree is hidden until Save reveals the opt-in layout.
        assertTrue(!registration.findViewById<View>(R.id.agreeButton).isShown)
        Backend.tap(registration.findViewById<View>(R.id.saveButton))
        assertEquals(View.VISIBLE, registration.findViewById<View>(R.id.optInLayout).visibility)
        Backend.tap(registration.findViewById<CheckBox>(R.id.specialOffersCheckBox))
        Backend.tap(registration.findViewById<View>(R.id.agreeButton))
        Backend.until { registration.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(registration).resultCode)
        val user = Backend.value<UserAccount> { ApiCalls.CurrentUserTask(context, it).run() }
        assertEquals("Bo", user.name)
        assertEquals("87654321", user.phone)
        assertEquals(45, user.callingCode)
        // Ticking special offers is stored at the server as the sms opt-in.
        assertTrue(user.optInOptions!!.sms)
        shadowOf(login).receiveResult(opened, Activity.RESULT_OK, shadowOf(registration).resultIntent)
        // Login finishes once it receives RESULT_OK from registration.
        assertTrue(login.isFinishing)
    }

    @Test
    fun backReturnsFromPasswordToEmailAndFromNameWithTheUser() {
        val registration = registration("bo@example.com")
        next(registration, R.id.nextButton, "PasswordFragment")
        // Back from the password step returns to the e-mail step rather than leaving registration.
        registration.onBackPressed()
        Backend.until { shown(registration, "EmailFragment") }
        assertTrue(shown(registration, "EmailFragment"))
        next(registration, R.id.nextButton, "PasswordFragment")
        type(registration, R.id.passwordTextInput, "secret12")
        next(registration, R.id.createButton, "NameFragment")
        // Back from the name step finishes with RESULT_OK and hands the created user to the caller
        // under "user_key", since the account already exists.
        registration.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(registration).resultCode)
        assertEquals("bo@example.com", shadowOf(registration).resultIntent.getParcelableExtra<UserAccount>("user_key")!!.email)
    }

    @Test
    fun withoutACurrentCountryTheCallingCodeFollowsTheRestaurantsCountry() {
        // The server's country data is started without its currentCountry entry, so the calling
        // code has to come from the country passed to Login.
        server = Backend.start { it["countries"].asJsonObject.remove("currentCountry") }
        val user = Backend.signUp("cy@example.com", "secret12")
        user.name = "Cy"
        // A saved named user makes registration open directly on the phone step.
        AppSession.saveProfile(context, user)
        val registration = registration("cy@example.com", "IE")
        assertTrue(shown(registration, "PhoneNumberFragment"))
        assertEquals("+353", registration.findViewById<TextInputLayout>(R.id.countryCallingCodeTextInput).editText!!.text.toString())
        // Save is disabled while the phone number is empty.
        assertFalse(registration.findViewById<View>(R.id.saveButton).isEnabled)
        // a one-digit calling code is a country's too
        type(registration, R.id.countryCallingCodeTextInput, "+1")
        type(registration, R.id.phoneNumberTextInput, "2025550123")
        Backend.tap(registration.findViewById<View>(R.id.saveButton))
        // "+1" with a ten-digit number passes the calling-code check and moves on to the opt-in
        // layout.
        assertNull(registration.findViewById<TextInputLayout>(R.id.countryCallingCodeTextInput).error)
        assertEquals(View.VISIBLE, registration.findViewById<View>(R.id.optInLayout).visibility)
    }
}
