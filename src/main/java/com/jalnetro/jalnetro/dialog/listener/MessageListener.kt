/*
 * Callback contract for passing a single text message onward.
 */
package com.jalnetro.jalnetro.dialog.listener

interface MessageListener {

    fun onMessage(message : String)

}
