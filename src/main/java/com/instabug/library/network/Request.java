/*
 * Describes one server call built by NetworkManager.buildRequest. The base URL and method are
 * fixed, the endpoint can be swapped, and headers and URL parameters accumulate. getRequestUrl
 * joins base, endpoint and percent-encoded parameters into the URL that NetworkManager opens when
 * it sends.
 */
package com.instabug.library.network;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** One call to the SDK's server: method, endpoint under the base URL, headers and URL parameters. */
public final class Request {
    public interface Callbacks<T, E> {
        void onSucceeded(T response);

        void onFailed(E error);
    }

    public enum Endpoint {
        GetFeaturesRequests("/feature_reqs"),
        GetFeatureTimeline("/feature_reqs/:feature_req_id/timeline");

        private final String path;

        Endpoint(String path) {
            this.path = path;
        }

        /**
         * toString gives the path, so an Endpoint can be concatenated straight into a URL string.
         */
        @Override
        public String toString() {
            return path;
        }
    }

    public enum RequestMethod {
        Get, Post
    }

    public static final class RequestParameter {
        public final String key;
        public final String value;

        public RequestParameter(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    final String baseUrl;
    final RequestMethod method;
    private String endpoint;
    final List<RequestParameter> headers = new ArrayList<>();
    private final JSONObject urlParameters = new JSONObject();

    Request(String baseUrl, String endpoint, RequestMethod method) {
        this.baseUrl = baseUrl;
        this.endpoint = endpoint;
        this.method = method;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void addHeader(RequestParameter header) {
        headers.add(header);
    }

    public void addRequestUrlParameter(String key, Object value) throws JSONException {
        // A repeated key replaces the earlier value, because JSONObject.put overwrites; a null
        // value removes the key.
        urlParameters.put(key, value);
    }

    String getRequestUrl() throws UnsupportedEncodingException {
        StringBuilder url = new StringBuilder(baseUrl).append(endpoint);
        Iterator<String> keys = urlParameters.keys();
        // The first parameter gets '?' and each later one '&', so page=1 and q="a b" give
        // "?page=1&q=a+b"; the order follows the JSONObject's key iteration.
        for (char separator = '?'; keys.hasNext(); separator = '&') {
            String key = keys.next();
            url.append(separator).append(URLEncoder.encode(key, "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(urlParameters.opt(key)), "UTF-8"));
        }
        return url.toString();
    }
}
