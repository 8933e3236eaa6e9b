/*
 * Subclasses pass the endpoint, the method code and the target class to the constructor, and
 * override getRequestHeaders or getBody when they need to. Every other NetworkRequest member is
 * answered here from that constructor data or from the shared base URL.
 */
package com.jalnetro.jalnetro.net.request

import android.content.Context
import com.google.gson.Gson
import com.jalnetro.jalnetro.network.NetworkRequest

/**
 * Base of every backend request: the base URL set once by ApiManager.init, the endpoint path, the
 * method code, the headers and body, and the Gson parse of a reply into clazz.
 */
abstract class ApiConfig<Response>(private val endpoint: String, private val method: Int, private val clazz: Class<Response>) :
    NetworkRequest<Response> {

    companion object {
        /**
         * Held in the companion, so all instances share one value. getBaseUrl returns null until
         * setBaseUrl has been called.
         */
        private var baseUrl: String? = null

        fun setBaseUrl(url: String) {
            baseUrl = url
        }
    }

    /**
     * Returns a new mutable map on each call, so a subclass override can add entries to the result
     * of super.
     */
    open fun getRequestHeaders(context: Context): MutableMap<String, String> = HashMap()

    override fun getBaseUrl(): String? = baseUrl

    override fun getPath(): String? = endpoint

    override fun getMethod(): Int = method

    override fun getHeaders(context: Context): Map<String, String> = getRequestHeaders(context)

    /**
     * The default body is empty. Requests that send data override this.
     */
    override fun getBody(context: Context): String? = ""

    /**
     * Gson returns null for a null or empty body and throws JsonSyntaxException on malformed JSON.
     */
    override fun parseResponse(body: String?): Response? = Gson().fromJson(body, clazz)
}
