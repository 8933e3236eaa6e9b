/*
 * Describes one HTTP call: its target, its method code, its headers and body, and how the response
 * body text is parsed into a result.
 */
package com.jalnetro.jalnetro.network

import android.content.Context

interface NetworkRequest<Response> {
    fun getBaseUrl(): String?
    fun getPath(): String?
    fun getMethod(): Int
    fun getHeaders(context: Context): Map<String, String>
    fun getBody(context: Context): String?
    fun parseResponse(body: String?): Response?

    interface HttpMethod {
        companion object HttpMethodCodes {
            val putCode = 3
            val deleteCode = 4
            val patchCode = 5
        }
    }
}
