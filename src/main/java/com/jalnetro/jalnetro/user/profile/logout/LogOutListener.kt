/*
 * Callback a host implements to carry out a confirmed logout.
 */
package com.jalnetro.jalnetro.user.profile.logout

interface LogOutListener {
    fun onLogOut()
}
