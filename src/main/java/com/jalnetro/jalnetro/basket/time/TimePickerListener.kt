/*
 * Lets the time picker report the chosen time and its order-continuation flag.
 */
package com.jalnetro.jalnetro.basket.time

interface TimePickerListener {
    fun onTimeSelected(selectedTime: String, continueWithOrder: Boolean)
}
