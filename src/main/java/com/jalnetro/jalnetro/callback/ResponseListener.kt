/*
 * Adds a typed response callback to ErrorListener; because T is contravariant, a listener for a
 * supertype is accepted.
 */
package com.jalnetro.jalnetro.callback

interface ResponseListener<in T> : ErrorListener {
    fun onResponse(response: T)
}
