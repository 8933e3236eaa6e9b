/*
 * Common contract for running a request and reporting its outcome through a callback.
 */
package com.jalnetro.jalnetro.network

import android.content.Context

interface RequestExecutor {
    fun <Response> execute(context: Context, request: NetworkRequest<Response>, callback: Callback<Response>)
}
