package com.garmelin.pipeline.volley.abstracts;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import java.util.Map;

import org.json.JSONObject;

/**
 * One subclass describes one request: where it goes, what it sends, and how its result is parsed
 * and reported.
 */
public abstract class RequestEntity {

	/**
	 * @return the response listener.
	 */
	public abstract Response.Listener getResponseListener();

	/**
	 * @return the error listener.
	 */
	public abstract Response.ErrorListener getErrorListener();

	/**
	 * @param response raw response.
	 */
	public abstract void parse(String response);

	/**
	 * Called when the request starts.
	 */
	public abstract void onStarted();

	/**
	 * If the request is successful, onSuccess will be called.
	 */
	public abstract void onSuccess(String response);
	
	/**
	 * Called if the request fails.
	 */
	public abstract void onError(VolleyError error);

	/**
	 * @return request method.
	 */
	public abstract int getMethod();

	/**
	 * @return request url.
	 */
	public abstract String getUrl();

	/**
	 * @return the headers.
	 */
	public abstract Map<String, String> getHeaders();

	/**
	 * @return the request parameters.
	 */
	public abstract Map<String, String> getParams();

	/**
	 * @return the request priority
	 */
	public abstract Request.Priority getPriority();

	/**
	 * @return the content type of the body.
	 */
	public abstract String getContentType();

	/**
	 * @return the jsonobject to post.
	 */
	public JSONObject getJSONObject() {
		// Returning null means no JSON body is supplied; subclasses that post JSON override this.
		return null;
	}

}
