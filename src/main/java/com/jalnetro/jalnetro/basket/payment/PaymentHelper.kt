package com.jalnetro.jalnetro.basket.payment

import android.content.Context
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.model.PaymentFee

class PaymentHelper {
    companion object {
        /**
         * Maps a payment type key to its display string; any other key, including "card", yields
         * an empty string.
         */
        fun getPaymentName(context: Context, paymentType: String): String {
            return when (paymentType) {
                "cash" -> context.getString(R.string.cash_payment_string)
                "visa" -> context.getString(R.string.visa)
                "master-card" -> context.getString(R.string.master_card)
                "mobile-pay" -> context.getString(R.string.mobile_pay_payment_string)
                else -> ""
            }
        }

        /**
         * Adds "card" at most once, so repeated calls leave a single entry.
         */
        fun addCardIfMissing(list: ArrayList<String>) {
            if (!list.contains("card")) {
                list.add("card")
            }
        }

        // Falls back to the first available method when none matches the given type.
        fun findPaymentMethod(
            availablePaymentMethods: ArrayList<PaymentFee>, paymentType: String?
        ):
                PaymentFee {
            // The first entry whose subType equals paymentType wins; a null paymentType matches
            // only a null subType.
            availablePaymentMethods.forEach {
                if (it.subType == paymentType) {
                    return it
                }
            }

            return availablePaymentMethods[0]
        }

    }
}
