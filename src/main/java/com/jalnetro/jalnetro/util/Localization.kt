/*
 * Formats prices as currency for a locale built from the device language plus a given country
 * code, and picks the terms-and-conditions string resource for a country.
 */
package com.jalnetro.jalnetro.util

import android.content.Context
import com.jalnetro.jalnetro.R
import java.text.NumberFormat
import java.util.Locale

class Localization {

    companion object {

        fun formatPrice(price: Double, countryCode: String, keepCurrencySymbol: Boolean): String {
            val locale = Locale.getDefault()
            // For example, device language "en" with country "DE" gives Locale("en", "DE"), whose
            // currency is the euro, formatted with English conventions.
            val user = Locale(locale.language, countryCode)

            val currencyInstance = NumberFormat.getCurrencyInstance(user)
            // Caps the output at two fractional digits.
            currencyInstance.maximumFractionDigits = 2

            val formattedPrice = currencyInstance.format(price)

            return if (keepCurrencySymbol) {
                formattedPrice

            } else {
                val currencySymbol = currencyInstance.currency.symbol

                // Only the symbol text is removed. Any spacing the format placed beside the symbol
                // stays in the result.
                formattedPrice.replace(currencySymbol, "")
            }
        }

        fun getTermsAndConditions(context: Context, countryCode: String?): String {
            // "UK" and "GB" both map to the UK text, and null or any unlisted code also falls back
            // to it.
            return when(countryCode) {
                "IE" -> context.getString(R.string.terms_and_conditions_ie)
                "UK", "GB" -> context.getString(R.string.terms_and_conditions_uk)
                "DK" -> context.getString(R.string.terms_and_conditions_dk)
                "DE" -> context.getString(R.string.terms_and_conditions_de)
                else -> context.getString(R.string.terms_and_conditions_uk)
            }
        }
    }
}
