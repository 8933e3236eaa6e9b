/*
 * Holds a request together with its one-shot callback, and provides runnables that deliver either
 * success or error. Each runnable clears the callback after invoking it, so later null checks on
 * the callback stop any further delivery for that task.
 */
package com.jalnetro.jalnetro.network

abstract class ApiTask<Response> protected constructor(val request: NetworkRequest<Response>, callback: Callback<Response>) {
    var callback: Callback<Response>? = callback

    class InvokeSuccessRunnable<T>(private val task: ApiTask<T>, private val result: T?) : Runnable {

        override fun run() {
            // The parsed result is handed over as is, even when it is null
            @Suppress("UNCHECKED_CAST")
            task.callback!!.onSuccess(result as T)
            task.callback = null
        }
    }

    class InvokeErrorRunnable(private val task: ApiTask<*>, private val code: Int, private val message: String?) : Runnable {

        override fun run() {
            task.callback!!.onError(code, message)
            task.callback = null
        }
    }
}
