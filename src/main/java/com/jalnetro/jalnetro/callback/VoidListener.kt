/*
 * Abstract ErrorListener that adds onComplete, a callback that carries no result.
 */
package com.jalnetro.jalnetro.callback

abstract class VoidListener : ErrorListener {
    abstract fun onComplete()
}
