/*
 * Keeps the app's session state in the default SharedPreferences through a companion object: the
 * FCM token, family id, basket, user profile, theme colours and two request flags. Most string and
 * boolean values go through the four typed pref helpers at the end, each of which opens the
 * default preferences and commits with apply(). The basket is stored as Gson JSON, and the profile
 * as Gson JSON encrypted by CryptoUtils. The profile is also cached in a companion field, so
 * loadProfile decrypts only while that cache is empty. clearSession resets the profile, a token
 * kept in a separate preferences file, the basket and both flags.
 */
package com.jalnetro.jalnetro.util

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.preference.PreferenceManager
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.basket.model.BasketModel
import com.jalnetro.jalnetro.model.UserAccount

class AppSession {
    companion object SessionPrefs {

        fun setFcmToken(context: Context, refreshedToken: String) {
            putStringPref(context, "fcm_token_key", refreshedToken)
        }

        /**
         * Gives the empty-string default when no token has been saved.
         */
        fun getFcmToken(context: Context): String? {
            return getStringPref(context, "fcm_token_key", "")
        }

        /**
         * A stored int wins; otherwise the R.string.family_id resource is parsed, so that resource
         * must hold a decimal integer or parseInt throws NumberFormatException, and it is parsed
         * on every call.
         */
        fun getFamilyId(context: Context): Int {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            return prefs.getInt("family_id_key", Integer.parseInt(context.getString(R.string.family_id)))
        }

        /**
         * Writes to the "profile_settings" file, not the default preferences the other helpers
         * use; putString with null removes the key.
         */
        private fun clearIWaiterToken(context: Context) {
            val editor = context.getSharedPreferences("profile_settings", Context.MODE_PRIVATE).edit()
            editor.putString("IWaiterToken", null)
            editor.apply()
        }

        /**
         * Gson turns a null basket into the text "null", which getBasket parses back to null.
         */
        fun saveBasket(context: Context, basketModel: BasketModel?) {
            val json = Gson().toJson(basketModel)
            putStringPref(context, "basket_key", json)
        }

        /**
         * A missing or empty value gives null; malformed JSON makes Gson throw.
         */
        fun getBasket(context: Context): BasketModel? {
            val json = getStringPref(context, "basket_key", "")
            return if (!json.isNullOrEmpty()) {
                Gson().fromJson(json, BasketModel::class.java)
            } else {
                null
            }
        }

        /**
         * Process-wide cache shared by saveProfile, loadProfile and clearSession; once it is set,
         * loadProfile returns it without reading storage.
         */
        private var profile: UserAccount? = null

        /**
         * The cache is updated before storage, and a null account stores an empty string, which
         * loadProfile treats as no profile.
         */
        fun saveProfile(context: Context, userAccount: UserAccount?) {

            profile = userAccount

            var encryptedProfile = ""

            if (profile != null) {

                val json = Gson().toJson(userAccount)
                // Each save yields different ciphertext for the same JSON, because encrypt uses a
                // fresh random salt and IV.
                encryptedProfile = CryptoUtils.encrypt(json, "egoHiBTU1rnUhSLV")
            }

            // The preference key is the same string as the encryption password.
            putStringPref(context, "egoHiBTU1rnUhSLV", encryptedProfile)
        }

        fun clearSession(context: Context) {

            // This clears both the cache and the stored value, so the next loadProfile returns
            // null.
            saveProfile(context, null)

            clearIWaiterToken(context)

            saveBasket(context, null)

            setFirstOrderTokenRequested(context, false)
            setLoginTokenRequested(context, false)
        }

        /**
         * While nothing is stored the cache stays null, so every call re-reads preferences; a
         * corrupt stored value makes decrypt throw instead of returning null.
         */
        fun loadProfile(context: Context): UserAccount? {

            if (profile == null) {

                val encryptedProfile = getStringPref(context, "egoHiBTU1rnUhSLV", null)

                if (!encryptedProfile.isNullOrEmpty()) {

                    // The !! cannot fail, because the isNullOrEmpty check above already passed.
                    val json = CryptoUtils.decrypt(encryptedProfile!!, "egoHiBTU1rnUhSLV")
                    profile = Gson().fromJson(json, UserAccount::class.java)
                }
            }

            return profile
        }

        /**
         * A stored hex string goes through Color.parseColor, e.g. "#FF0000" gives 0xFFFF0000 and
         * "#80FF0000" gives half-alpha red; an empty or missing value falls back to the resource
         * colour, and unparseable text throws IllegalArgumentException.
         */
        fun getTextColor(context: Context): Int {
            val colorHexString = getStringPref(context, "text_color_key", "")

            return if (!colorHexString.isNullOrEmpty()) {
                Color.parseColor(colorHexString)
            } else {
                ContextCompat.getColor(context, R.color.white)
            }
        }

        /**
         * Same parsing and fallback rule as getTextColor; only the key and the default colour
         * differ, here and in the five getters below.
         */
        fun getOfferTextColor(context: Context): Int {
            val colorHexString = getStringPref(context, "offer_text_color_key", "")

            return if (!colorHexString.isNullOrEmpty()) {
                Color.parseColor(colorHexString)
            } else {
                ContextCompat.getColor(context, R.color.white)
            }
        }

        fun getOfferBackgroundColor(context: Context): Int {
            val colorHexString = getStringPref(context, "offer_banner_color_key", "")

            return if (!colorHexString.isNullOrEmpty()) {
                Color.parseColor(colorHexString)
            } else {
                ContextCompat.getColor(context, R.color.colorSecondary)
            }
        }

        fun getAccentColor(context: Context): Int {
            val colorHexString = getStringPref(context, "accent_color_key", "")

            return if (!colorHexString.isNullOrEmpty()) {
                Color.parseColor(colorHexString)
            } else {
                ContextCompat.getColor(context, R.color.colorSecondary)
            }
        }

        fun getPrimaryColor(context: Context): Int {
            val colorHexString = getStringPref(context, "primary_color_key", "")

            return if (!colorHexString.isNullOrEmpty()) {
                Color.parseColor(colorHexString)
            } else {
                ContextCompat.getColor(context, R.color.colorPrimary)
            }
        }

        fun getLightPrimaryColor(context: Context): Int {

            val colorHexString = getStringPref(context, "light_primary_color_key", "")

            return if (!colorHexString.isNullOrEmpty()) {
                Color.parseColor(colorHexString)
            } else {
                ContextCompat.getColor(context, R.color.colorPrimaryLight)
            }
        }

        fun getDarkPrimaryColor(context: Context): Int {

            val colorHexString = getStringPref(context, "dark_primary_color_key", "")

            return if (!colorHexString.isNullOrEmpty()) {
                Color.parseColor(colorHexString)
            } else {
                ContextCompat.getColor(context, R.color.colorPrimaryDark)
            }
        }

        fun setFirstOrderTokenRequested(context: Context, b: Boolean) {
            putBooleanPref(context, "first_order_token_request", b)
        }

        fun setLoginTokenRequested(context: Context, b: Boolean) {
            putBooleanPref(context, "login_token_request", b)
        }

        /**
         * Reads false until the flag is first set.
         */
        fun isLoginTokenRequested(context: Context): Boolean {
            return getBooleanPref(context, "login_token_request")
        }

        private fun getDefaultPrefs(context: Context): SharedPreferences {
            return PreferenceManager.getDefaultSharedPreferences(context)
        }

        /**
         * The default is returned only when the key is absent; a stored empty string is returned
         * as is.
         */
        fun getStringPref(context: Context, key: String, default: String?): String? {
            val defaultPreferenceValue = getDefaultPrefs(context)
            return defaultPreferenceValue.getString(key, default)
        }

        /**
         * Missing keys read as false, so "never set" and "set to false" look the same.
         */
        fun getBooleanPref(context: Context, key: String): Boolean {
            val defaultPreferenceValue = getDefaultPrefs(context)
            return defaultPreferenceValue.getBoolean(key, false)
        }

        /**
         * apply() updates the in-memory values at once and writes to disk in the background, so a
         * read right after sees the new value; a null value removes the key.
         */
        fun putStringPref(context: Context, key: String, value: String?) {
            val defaultPrefs = getDefaultPrefs(context)
            val editor = defaultPrefs.edit()
            editor.putString(key, value)
            editor.apply()
        }

        /**
         * Same commit behaviour as putStringPref, for booleans.
         */
        fun putBooleanPref(context: Context, key: String, value: Boolean) {
            val defaultPrefs = getDefaultPrefs(context)
            val editor = defaultPrefs.edit()
            editor.putBoolean(key, value)
            editor.apply()
        }
    }
}
