/*
 * Tests the app's data helpers under Robolectric against the real application context. It covers
 * session storage in the default shared preferences, the colour and price helpers, password rules,
 * date parsing, parcel round trips and item totals. Session values are checked through the
 * AppSession getters and also by reading the raw preference, which is how a test sees the form the
 * profile is kept in. Each test builds its own inputs and asserts on them directly, without
 * relying on another test's results.
 */
package com.jalnetro.jalnetro

import android.app.Activity
import android.graphics.Color
import com.google.gson.Gson
import com.jalnetro.jalnetro.model2.OrderHistory
import com.jalnetro.jalnetro.user.password.PasswordRecoveryModel
import android.preference.PreferenceManager
import android.util.Xml
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import org.robolectric.RuntimeEnvironment
import com.jalnetro.jalnetro.basket.model.BasketModel
import com.jalnetro.jalnetro.model.UserAccount
import com.jalnetro.jalnetro.util.AppSession
import com.jalnetro.jalnetro.util.ColorNormalizer
import com.jalnetro.jalnetro.util.CalendarUtils
import com.jalnetro.jalnetro.util.TimestampUtils
import com.jalnetro.jalnetro.util.Localization
import com.jalnetro.jalnetro.validation.PasswordRules
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar
import java.util.Date
import java.util.Locale
import com.jalnetro.jalnetro.basket.BasketItemUtils
import com.jalnetro.jalnetro.menu.model.MenuItemModel
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun sessionKeepsBasketAndEncryptedProfileUntilCleared() {
        val basket = BasketModel()
        basket.restaurantId = 7
        basket.restaurantName = "North"
        AppSession.saveBasket(context, basket)
        // restaurantId 7 comes back from getBasket, so the basket survives being saved to and read
        // from preferences.
        assertEquals(7, AppSession.getBasket(context)!!.restaurantId)

        val account = UserAccount()
        account.token = "secret-token"
        account.email = "ann@example.com"
        AppSession.saveProfile(context, account)
        // Reads the raw preference the profile is saved under: the token must not appear in it as
        // plain text, yet loadProfile still recovers it in the next test.
        val stored = PreferenceManager.getDefaultSharedPreferences(context).getString("egoHiBTU1rnUhSLV", "")!!
        assertFalse(stored.contains("secret-token"))

        // clearSession drops both the profile and the basket, so both getters return null rather
        // than the values saved above.
        AppSession.clearSession(context)
        assertNull(AppSession.loadProfile(context))
        assertNull(AppSession.getBasket(context))
    }

    @Test
    fun storedProfileIsDecryptedOnLoad() {
        val account = UserAccount()
        account.token = "t-1"
        AppSession.saveProfile(context, account)
        // Keeps the stored form, clears everything, then writes only that raw string back, so the
        // token can come from nothing but decoding the stored value.
        val stored = PreferenceManager.getDefaultSharedPreferences(context).getString("egoHiBTU1rnUhSLV", "")
        AppSession.clearSession(context)
        AppSession.putStringPref(context, "egoHiBTU1rnUhSLV", stored)
        assertEquals("t-1", AppSession.loadProfile(context)!!.token)
    }

    @Test
    fun colourGettersFallBackToResourcesUntilStored() {
        // With nothing stored, the getters return the resource colours colorPrimary and white.
        assertEquals(ContextCompat.getColor(context, R.color.colorPrimary), AppSession.getPrimaryColor(context))
        assertEquals(ContextCompat.getColor(context, R.color.white), AppSession.getTextColor(context))
        // normalizeColor turns the three-digit "#0a0" into a value equal to
        // Color.parseColor("#00aa00"), each digit doubled, and the getter prefers it over the
        // resource once "primary_color_key" holds it.
        AppSession.putStringPref(context, "primary_color_key", ColorNormalizer.normalizeColor("#0a0"))
        assertEquals(Color.parseColor("#00aa00"), AppSession.getPrimaryColor(context))
    }

    @Test
    fun passwordRulesNeedLetterDigitAndSevenCharacters() {
        // "abc1234" has letters, a digit and seven characters and passes; six characters, no
        // digit, or the character "~" each make it fail.
        assertTrue(PasswordRules.isValidPassword("abc1234"))
        assertFalse(PasswordRules.isValidPassword("abc123"))
        assertFalse(PasswordRules.isValidPassword("abcdefgh"))
        assertFalse(PasswordRules.isValidPassword("abc1234~"))
    }

    @Test
    fun pricesFollowTheCountry() {
        // Denmark rounds 3.456 to two places with a comma, "3,46"; Ireland puts "€" before "3.50"
        // once any no-break spaces are removed, and the false flag leaves the symbol out.
        assertTrue(Localization.formatPrice(3.456, "DK", true).contains("3,46"))
        assertEquals("€3.50", Localization.formatPrice(3.5, "IE", true).replace("\u00a0", ""))
        assertFalse(Localization.formatPrice(3.5, "IE", false).contains("€"))
        // A null country falls back to the UK terms string.
        assertEquals(context.getString(R.string.terms_and_conditions_uk), Localization.getTermsAndConditions(context, null))
    }

    @Test
    fun dateHelpersParseServerTimesAndNameDays() {
        // Server times end in "Z"; the hour read in UTC is 10, and the 250 ms fraction is kept, so
        // the same instant without it is exactly 250 ms earlier.
        val date = TimestampUtils.parseTimestamp("2024-03-05T10:15:30.250Z")!!
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        calendar.time = date
        assertEquals(10, calendar[Calendar.HOUR_OF_DAY])
        assertEquals(TimestampUtils.parseTimestamp("2024-03-05T10:15:30Z")!!.time, date.time - 250)
        assertEquals("2024-03-05", CalendarUtils.formatDate(CalendarUtils.parseDate("2024-03-05"), "yyyy-MM-dd"))
        // toWeekdayIndex maps Calendar.MONDAY to the index getDayName names "Monday"; index 9 is
        // out of range and gives "".
        assertEquals("Monday", CalendarUtils.getDayName(context, CalendarUtils.toWeekdayIndex(Calendar.MONDAY)))
        assertEquals("", CalendarUtils.getDayName(context, 9))
        // getMealPeriod sorts "HH:mm" strings into the periods asserted here and returns "" for
        // text that is not a time.
        assertEquals("Breakfast", CalendarUtils.getMealPeriod(context, "10:59"))
        assertEquals("Lunch", CalendarUtils.getMealPeriod(context, "16:30"))
        assertEquals("Dinner", CalendarUtils.getMealPeriod(context, "06:45"))
        assertEquals("", CalendarUtils.getMealPeriod(context, "noon"))
    }

    @Test
    fun modelsComeBackWholeFromAParcel() {
        // Gson fills three fields; the date is set by hand to the epoch so the round trip compares
        // a known non-null date.
        val order = Gson().fromJson("""{"orderId":7,"paymentSubType":"visa","delay":5}""", OrderHistory::class.java)
        order.date = Date(0)
        val copy = Backend.throughParcel(order, OrderHistory.CREATOR)
        // Equality and hash code follow the fields: the copy read from the parcel matches the
        // original, and two empty instances are equal.
        assertEquals(order, copy)
        assertEquals(order.hashCode(), copy.hashCode())
        assertEquals(OrderHistory(), OrderHistory())

        val recovery = PasswordRecoveryModel().apply { email = "ann@example.com"; resetMode = 2 }
        assertEquals(2, Backend.throughParcel(recovery, PasswordRecoveryModel.CREATOR).resetMode)
    }

    @Test
    fun itemTotalsRoundInAnyLocale() {
        // The default locale is switched to Arabic (Egypt), whose number formatting differs from
        // English, and restored in finally so later tests see the original locale.
        val saved = Locale.getDefault()
        Locale.setDefault(Locale("ar", "EG"))
        try {
            // getItemTotal must give exactly 7.46 from 7.456, with a delta of 0.0, whatever the
            // default locale is.
            assertEquals(7.46, BasketItemUtils.getItemTotal(Gson().fromJson("""{"price":7.456}""", MenuItemModel::class.java)), 0.0)
        } finally {
            Locale.setDefault(saved)
        }
    }
}
