/*
 * Receives the raw payment type string of a tapped row.
 */
package com.jalnetro.jalnetro.basket.payment

interface PaymentTypeListener {
    fun onPaymentTypeSelected(paymentType: String)
}
