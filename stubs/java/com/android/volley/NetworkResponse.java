/*
 * Stand-in for the Volley variant whose classes lie in com.android.volley and com.android.volley.error
 * (no registry serves it). Written for this app: only what its requests call.
 */
package com.android.volley;

/**
 * What the server answered: status and body.
 */
public class NetworkResponse {
    public final int statusCode;
    public final byte[] data;

    public NetworkResponse(int statusCode, byte[] data) {
        this.statusCode = statusCode;
        this.data = data;
    }
}
