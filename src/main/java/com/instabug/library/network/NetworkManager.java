/*
 * buildRequest prefixes an endpoint with the static baseUrl. doRequest wraps the HTTP call in a
 * cold Observable, so nothing is sent until subscription and every subscription sends again. The
 * call runs on whatever scheduler the subscriber picks: it sets the method and headers, turns a
 * non-2xx code into an IOException delivered as onError, and emits the body decoded as UTF-8.
 */
package com.instabug.library.network;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import io.reactivex.Observable;

/** Sends the SDK's requests; a call emits the response body, or fails on a status other than 2xx. */
public final class NetworkManager {
    /** The SDK's server; a setting, pointing at this machine. */
    public static String baseUrl = "http://localhost:8091/api/sdk/v3";

    public Request buildRequest(Context context, String endpoint, Request.RequestMethod method) {
        return new Request(baseUrl, endpoint, method);
    }

    public Observable<String> doRequest(final Request request) {
        return Observable.fromCallable(() -> {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.getRequestUrl()).openConnection();
            try {
                connection.setRequestMethod(request.method == Request.RequestMethod.Get ? "GET" : "POST");
                for (Request.RequestParameter header : request.headers) {
                    connection.setRequestProperty(header.key, header.value);
                }
                int code = connection.getResponseCode();
                // Integer division keeps only the hundreds digit, so 204 gives 2 and passes while
                // 404 gives 4 and fails.
                if (code / 100 != 2) {
                    throw new IOException("Request failed with status " + code);
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                copy(connection.getInputStream(), body);
                return body.toString("UTF-8");
            } finally {
                connection.disconnect();
            }
        });
    }

    /** Copies the stream to the end and closes it. */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        try (InputStream source = in) {
            byte[] buffer = new byte[8192];
            // Reads up to 8192 bytes at a time until read returns -1 at the end of the stream.
            for (int n; (n = source.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }
}
