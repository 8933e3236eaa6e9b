/*
 * Adds a date-based Security-Token, together with fixed content-type and client headers, on top of
 * the base ApiConfig headers.
 */
package com.jalnetro.jalnetro.net.request

import android.content.Context
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

/**
 * Request with security token.
 */
abstract class SecuredRequest<Response>(endpoint: String, method: Int, clazz: Class<Response>) :
    ApiConfig<Response>(endpoint, method, clazz) {

    override fun getRequestHeaders(context: Context): MutableMap<String, String> {
        val headers = super.getRequestHeaders(context)
        val stringBuffer = StringBuilder()
        val timeStamp: String
        // pick up the date object
        val sdf = SimpleDateFormat("dd/MM/yyyy")

        // Using GMT means devices in any time zone produce the same token on the same day. The
        // token changes at midnight GMT.
        sdf.timeZone = TimeZone.getTimeZone("GMT")
        val date = Date()
        timeStamp = sdf.format(date)

        // calculate MD5 hash
        val digest = MessageDigest.getInstance("MD5")
        digest.update(timeStamp.toByteArray())
        val messageDigest = digest.digest()

        // create buffer
        // bytes to hexadecimal format
        for (i in messageDigest) {
            // %02x prints each signed byte as two unsigned hex digits, so -16 becomes f0 and 10
            // becomes 0a. The 16-byte digest gives 32 characters.
            val h = String.format("%02x", i)
            stringBuffer.append(h)
        }

        val md5Hash = stringBuffer.toString()

        // These entries overwrite any keys with the same names in the parent's map.
        headers["Security-Token"] = md5Hash
        headers["Content-Type"] = "application/json"
        headers["api-version"] = "1"
        headers["version"] = "7.2.0"
        headers["platform"] = "1"
        return headers
    }

}
