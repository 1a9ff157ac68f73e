/*
 * Maps a Volley failure to a localized message string through one shared instance, built from the
 * context given on its first lookup.
 */
package com.garmelin.pipeline.volley;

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

	private static ErrorParser instance = null;

	private Context context = null;

	/**
	 * Sole constructor
	 */
	private ErrorParser(Context context) {
		this.context = context;
	}

	/**
	 * Only the first call's context is stored, and later contexts are ignored; synchronization
	 * ensures concurrent first calls still create a single instance.
	 */
	public static synchronized ErrorParser get(Context context) {
		if (instance == null) {
			instance = new ErrorParser(context);
		}
		return instance;
	}

	public String getMessage(VolleyError error) {
		String text;
		// NoConnectionError extends NetworkError, so it must be tested first or it would get the
		// generic network message; a null error fails every check and yields unknown_error.
		if (error instanceof ServerError)
			text = context.getString(R.string.server_error);
		else if (error instanceof NoConnectionError)
			text = context.getString(R.string.no_connection_error);
		else if (error instanceof NetworkError)
			text = context.getString(R.string.network_error);
		else if (error instanceof ParseError)
			text = context.getString(R.string.parse_error);
		else if (error instanceof AuthFailureError)
			text = context.getString(R.string.auth_failure_error);
		else if (error instanceof TimeoutError)
			text = context.getString(R.string.timeout_error);
		else
			text = context.getString(R.string.unknown_error);
		return text;
	}
}
