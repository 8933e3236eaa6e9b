/*
 * Singleton entry point that forwards every request to an OkHttp-backed executor built from a
 * config. initialize must run before execute, because the executor is lateinit. A null config
 * throws IllegalArgumentException instead.
 */
package com.jalnetro.jalnetro.network

import android.content.Context
import com.jalnetro.jalnetro.network.okhttp.OkHttpExecutor
import okhttp3.OkHttpClient

object NetworkManager : RequestExecutor {

    lateinit var callback: Config

    private lateinit var executor: RequestExecutor

    fun getInstance(): NetworkManager {
        return this
    }

    /**
     * Calling this again replaces the executor with one that uses the new client.
     */
    fun initialize(config: Config?) {
        if (config == null) {
            throw IllegalArgumentException("Network Module not initialized")
        }
        executor = OkHttpExecutor(config.httpClient)
    }

    override fun <Response> execute(
        context: Context,
        request: NetworkRequest<Response>,
        callback: Callback<Response>
    ) {
        executor.execute(context, request, callback)
    }

    class Config(internal val httpClient: OkHttpClient)
}
