/*
 * Stand-in for the Volley variant whose classes lie in com.android.volley and com.android.volley.error
 * (no registry serves it). Written for this app: only what its requests call.
 */
package com.android.volley;

import java.util.Map;

/**
 * What the server answered: status, body and headers.
 */
public class NetworkResponse {
    public final int statusCode;
    public final byte[] data;
    public final Map<String, String> headers;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
    }
}
