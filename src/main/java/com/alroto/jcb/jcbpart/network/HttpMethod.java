package com.alroto.jcb.jcbpart.network;

import com.android.volley.Request;

/**
 * The HTTP methods the server calls use, with Volley's code for each.
 */
public enum HttpMethod {
    POST(Request.Method.POST);

    private final int method;

    HttpMethod(int method) {
        this.method = method;
    }

    public int getMethod() {
        return method;
    }
}
