package com.jalnetro.jalnetro.network.okhttp

import android.content.Context
import com.jalnetro.jalnetro.network.Callback
import com.jalnetro.jalnetro.network.NetworkRequest
import com.jalnetro.jalnetro.network.RequestExecutor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

class OkHttpExecutor(private val client: OkHttpClient) : RequestExecutor {

    override fun <Response> execute(context: Context, request: NetworkRequest<Response>, callback: Callback<Response>) {
        val task = RequestTask(request, callback)
        val builder = Request.Builder()
        builder.a(task.request.getBaseUrl() + task.request.getPath())
        for ((key, value) in task.request.getHeaders(context)) {
            builder.b(key, value)
        }
        val requestBodyString = task.request.getBody(context)
        // The body is built for every request, even when the chosen method branch does not use it.
        val requestBody = RequestBody.create(MediaType.a("UTF-8"), requestBodyString)
        when (task.request.getMethod()) {
            NetworkRequest.HttpMethod.deleteCode -> builder.c(RequestBody.c())
            NetworkRequest.HttpMethod.putCode -> builder.c(requestBody)
            NetworkRequest.HttpMethod.patchCode -> builder.d(requestBody)
            1 -> builder.a(requestBody)
            2 -> builder.b(requestBody)
            // Code 0 and any unknown code take the same branch.
            0 -> builder.a()
            else -> builder.a()
        }
        // The call is enqueued asynchronously, and the task travels with the callback.
        client.newCall(builder.b()).enqueue(RequestTask.ResponseCallback(task))
    }
}
