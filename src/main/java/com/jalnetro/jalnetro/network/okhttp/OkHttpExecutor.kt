/*
 * Turns a NetworkRequest into an OkHttp request and enqueues it asynchronously. RequestTask's
 * response callback then handles the outcome.
 */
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
        // The base URL and the path are joined as plain strings, with no separator added.
        builder.url(task.request.getBaseUrl() + task.request.getPath())
        for ((key, value) in task.request.getHeaders(context)) {
            // header() replaces any earlier value with the same name.
            builder.header(key, value)
        }
        val requestBodyString = task.request.getBody(context)
        // A null body becomes an empty string, so methods that take a body always get one.
        val requestBody = RequestBody.create(MediaType.parse("UTF-8"), requestBodyString ?: "")
        // Code 4 sends DELETE with no body, while code 2 sends DELETE with the body. Unrecognised
        // codes fall back to GET.
        when (task.request.getMethod()) {
            NetworkRequest.HttpMethod.deleteCode -> builder.delete()
            NetworkRequest.HttpMethod.putCode -> builder.put(requestBody)
            NetworkRequest.HttpMethod.patchCode -> builder.patch(requestBody)
            1 -> builder.post(requestBody)
            2 -> builder.delete(requestBody)
            0 -> builder.get()
            else -> builder.get()
        }
        client.newCall(builder.build()).enqueue(RequestTask.ResponseCallback(task))
    }
}
