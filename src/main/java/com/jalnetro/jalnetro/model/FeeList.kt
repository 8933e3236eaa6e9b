/*
 * A named ArrayList of PaymentFee with no members of its own. It behaves exactly like an
 * ArrayList.
 */
package com.jalnetro.jalnetro.model

class FeeList : ArrayList<PaymentFee>() {

}
