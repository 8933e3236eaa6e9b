/*
 * Handles the OkHttp result for one request on OkHttp's callback thread. Successful bodies are
 * parsed on that thread, and success or error is then posted to the main looper. Transport
 * failures are reported with code -1 and the exception text. HTTP errors carry the status code and
 * the raw body.
 */
package com.jalnetro.jalnetro.network.okhttp

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.jalnetro.jalnetro.network.ApiTask
import com.jalnetro.jalnetro.network.Callback
import com.jalnetro.jalnetro.network.NetworkRequest
import okhttp3.Call
import okhttp3.Response
import java.io.IOException

class RequestTask<T>(request: NetworkRequest<T>, callback: Callback<T>) : ApiTask<T>(request, callback) {
    internal val TAG = "ApiTaskBase"
    private val errorCode = -1

    class ResponseCallback<T>(private val task: RequestTask<T>) : okhttp3.Callback {

        override fun onResponse(call: Call, response: Response) {
            if (response.isSuccessful) {
                val result = task.request.parseResponse(response.body()?.string())
                // Posting is skipped once the callback has been cleared, but parsing still happens
                // first.
                if (task.callback != null) {
                    Handler(Looper.getMainLooper()).post(InvokeSuccessRunnable(task, result))
                }
                response.body()?.close()
            } else {
                // For a non-2xx status such as 404, the callback receives 404 and the body text as
                // the message.
                postError(task, response.code(), response.body()?.string())
            }
        }

        override fun onFailure(call: Call, e: IOException) {
            Log.e(task.TAG, "Error executing http request: ${e.message}", e)
            postError(task, task.errorCode, e.toString())
        }
    }

    companion object {
        fun postError(task: RequestTask<*>, errorCode: Int, message: String?) {
            if (task.callback != null) {
                Handler(Looper.getMainLooper()).post(InvokeErrorRunnable(task, errorCode, message))
            }
        }
    }
}
