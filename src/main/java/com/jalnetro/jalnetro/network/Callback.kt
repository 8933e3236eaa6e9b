/*
 * Receives either a parsed result or an error code with a message.
 */
package com.jalnetro.jalnetro.network

interface Callback<in T> {
    fun onSuccess(result: T)
    fun onError(code: Int, message: String?)
}
