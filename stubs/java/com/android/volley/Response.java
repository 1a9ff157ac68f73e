/*
 * Stand-in for the Volley variant whose classes lie in com.android.volley and com.android.volley.error
 * (no registry serves it). Written for this app: only what its requests call.
 */
package com.android.volley;

import com.android.volley.error.VolleyError;

/**
 * A parsed result or the error that stopped it.
 */
public class Response<T> {

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }

    public final T result;
    public final VolleyError error;

    private Response(T result, VolleyError error) {
        this.result = result;
        this.error = error;
    }

    public static <T> Response<T> success(T result) {
        return new Response<T>(result, null);
    }

    public static <T> Response<T> error(VolleyError error) {
        return new Response<T>(null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }
}
