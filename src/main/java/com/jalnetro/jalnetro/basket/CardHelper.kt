/*
 * Maps card data to display values: an issuer to an icon resource and a card number to its last
 * four characters.
 */
package com.jalnetro.jalnetro.basket

import android.text.TextUtils
import com.jalnetro.jalnetro.R

class CardHelper {

    companion object {

        /**
         * Card type icon
         */
        fun getCardIcon(issuer: String?): Int {
            // TextUtils.equals accepts null, so a null or unknown issuer gets the generic icon.
            if (TextUtils.equals(issuer, "visa")) {
                return R.drawable.ic_visa
            } else if (TextUtils.equals(issuer, "master-card")) {
                return R.drawable.ic_master_card
            }
            return R.drawable.ic_credit_card_light_1
        }

        /**
         * Get last 4-digits of card
         */
        fun getLastFourDigits(cardNumber: String): String {
            // Needs at least four characters; "4111111111111111" gives "1111".
            return cardNumber.substring(cardNumber.length - 4, cardNumber.length)
        }
    }
}
