/*
 * Declares a single error callback that receives an integer response code.
 */
package com.jalnetro.jalnetro.callback

interface ErrorListener {
    fun onError(responseCode: Int)
}
