/*
 * Holds one request as FtRetrofit sent it, handed to filters, the aspect and callbacks along with
 * the response; its fields are fixed at construction.
 */
package com.ftcomm.www.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request as sent: method, URL, headers and params (the JSON text).
 */
public class FtRequest {

    private final String method;
    private final String url;
    private final Map<String, String> headers;
    private final String params;

    public FtRequest(String method, String url, Map<String, String> headers, String params) {
        this.method = method;
        this.url = url;
        // A null header map becomes an empty one, so getHeaders never returns null.
        this.headers = headers == null ? new LinkedHashMap<String, String>() : headers;
        this.params = params;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getParams() {
        return params;
    }

    @Override
    public String toString() {
        // Prints the headers and params in full, including any sign header.
        return "FtRequest{method=" + method + ", url=" + url + ", headers=" + headers + ", params=" + params + "}";
    }
}
