/*
 * Stand-in for the Volley variant whose classes lie in com.android.volley and com.android.volley.error
 * (no registry serves it). Written for this app: only what its requests call.
 */
package com.android.volley.error;

/**
 * The server did not answer within the retry policy's timeouts.
 */
public class TimeoutError extends VolleyError {
    public TimeoutError() {
    }
}
