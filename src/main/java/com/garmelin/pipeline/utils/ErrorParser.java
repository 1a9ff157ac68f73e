/*
 * Maps a Volley request error to a user-facing string from the app's resources. init must run
 * before getInstance, which otherwise returns null; later init calls keep the first context.
 * getMessage picks the string by the error's class and also keeps it in errorMessage.
 */
package com.garmelin.pipeline.utils;

import android.content.Context;

import com.android.volley.error.AuthFailureError;
import com.android.volley.error.NetworkError;
import com.android.volley.error.NoConnectionError;
import com.android.volley.error.ParseError;
import com.android.volley.error.ServerError;
import com.android.volley.error.TimeoutError;
import com.android.volley.error.VolleyError;
import com.garmelin.pipeline.R;

public class ErrorParser {


    private Context context;
    private String errorMessage;
    private static ErrorParser instance;

    public synchronized static void init(Context context) {
        if (instance == null) {
            instance = new ErrorParser(context);
        }
    }

    public ErrorParser(Context context) {
        this.context = context;
    }

    public synchronized static ErrorParser getInstance() {
        return instance;
    }

    public String getMessage(VolleyError error) {
        // Only reachable when the parser was constructed with a null context; then a fixed English
        // message is returned without any resource lookup.
        if (context == null) {
            errorMessage = "Unknown error occurred.Please try again later.";
            return errorMessage;
        }
        // NoConnectionError extends NetworkError in Volley, so it must be tested before
        // NetworkError to get its own message. A null error, or any class not listed, falls
        // through to unknown_error.
        if (error instanceof ServerError)
            errorMessage = context.getString(R.string.server_error);
        else if (error instanceof NoConnectionError)
            errorMessage = context.getString(R.string.no_connection_error);
        else if (error instanceof NetworkError)
            errorMessage = context.getString(R.string.network_error);
        else if (error instanceof ParseError)
            errorMessage = context.getString(R.string.parse_error);
        else if (error instanceof AuthFailureError)
            errorMessage = context.getString(R.string.auth_failure_error);
        else if (error instanceof TimeoutError)
            errorMessage = context.getString(R.string.timeout_error);
        else errorMessage = context.getString(R.string.unknown_error);

        return errorMessage;
    }
}
