/*
 * Callback contract called when the user taps yes on the push notifications prompt.
 */
package com.jalnetro.jalnetro.dialog.listener

interface PushNotificationsListener {
    fun onConfirmed()
}
