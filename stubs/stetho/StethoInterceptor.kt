// Replacement for Stetho's OkHttp network interceptor (not served): passes every call on unchanged.
package com.facebook.stetho.okhttp3

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Nothing is sent to Chrome DevTools, unlike Stetho's interceptor, which reports each request and
 * response to its network inspector.
 */
class StethoInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request())
}
