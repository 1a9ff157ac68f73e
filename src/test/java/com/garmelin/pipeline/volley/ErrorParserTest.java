/*
 * Checks that ErrorParser maps each Volley error class to its own string resource, and a null
 * error to the unknown-error string.
 */
package com.garmelin.pipeline.volley;

import android.content.Context;

import com.android.volley.error.AuthFailureError;
import com.android.volley.error.NetworkError;
import com.android.volley.error.NoConnectionError;
import com.android.volley.error.ParseError;
import com.android.volley.error.ServerError;
import com.android.volley.error.TimeoutError;
import com.garmelin.pipeline.AppTestSupport;
import com.garmelin.pipeline.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class ErrorParserTest extends AppTestSupport {

    @Test
    public void eachErrorClassGetsItsOwnMessage() {
        Context context = RuntimeEnvironment.getApplication();
        ErrorParser parser = ErrorParser.get(context);
        // One cause is shared by the error types that take one; ServerError and AuthFailureError
        // are given null instead.
        Exception cause = new Exception();

        assertEquals(context.getString(R.string.server_error), parser.getMessage(new ServerError(null)));
        assertEquals(context.getString(R.string.no_connection_error), parser.getMessage(new NoConnectionError(cause)));
        // NoConnectionError and NetworkError each get a distinct message.
        assertEquals(context.getString(R.string.network_error), parser.getMessage(new NetworkError(cause)));
        assertEquals(context.getString(R.string.parse_error), parser.getMessage(new ParseError(cause)));
        assertEquals(context.getString(R.string.auth_failure_error), parser.getMessage(new AuthFailureError(null)));
        assertEquals(context.getString(R.string.timeout_error), parser.getMessage(new TimeoutError()));
        // A null error yields the unknown-error message.
        assertEquals(context.getString(R.string.unknown_error), parser.getMessage(null));
    }
}
