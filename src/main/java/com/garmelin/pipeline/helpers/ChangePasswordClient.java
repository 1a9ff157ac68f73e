/*
 * Sends a password-change POST built from the parameters given to addParams and reports the
 * outcome through its hooks. The reply is read only for its error code and message. An
 * invalid-token reply logs the user out, and any other reply passes its message to onSuccess.
 * Nothing is parsed into models or stored.
 */
package com.garmelin.pipeline.helpers;

import android.app.Activity;
import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.garmelin.pipeline.utils.GlobalUtils;
import com.garmelin.pipeline.utils.NetworkUrls;
import com.garmelin.pipeline.volley.ITStringRequest;
import com.garmelin.pipeline.volley.VolleyController;
import com.garmelin.pipeline.volley.abstracts.RequestEntity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordClient extends RequestEntity implements Response.Listener<String>, Response.ErrorListener {

    /**
     * Form fields, sent as-is as the POST body.
     */
    private Map<String, String> map = new HashMap<>();
    private WeakReference<Activity> activityWeakReference;
    /**
     * Blocks a second request from this instance until a response, an error or cancel clears it.
     */
    private boolean isRequesting = false;

    public ChangePasswordClient(Activity activity) {
        this.activityWeakReference = new WeakReference<>(activity);
    }

    public void addParams(String key, String value) {
        this.map.put(key, value);
    }

    @Override
    public int getMethod() {
        return Request.Method.POST;
    }

    @Override
    public String getUrl() {
        return NetworkUrls.URL_CHANGE_PASSWORD;
    }

    @Override
    public String getContentType() {
        return null;
    }

    @Override
    public Map<String, String> getHeaders() {
        return null;
    }

    @Override
    public Request.Priority getPriority() {
        return Request.Priority.IMMEDIATE;
    }

    @Override
    public Map<String, String> getParams() {
        return map;
    }

    @Override
    public Response.ErrorListener getErrorListener() {
        return this;
    }

    @Override
    public Response.Listener getResponseListener() {
        return this;
    }

    /**
     * parse is empty; the reply is handled only in onResponse.
     */
    @Override
    public void parse(String response) {}

    /**
     * The three hooks are empty in this class; the start, cancel and Volley callback methods call
     * them.
     */
    @Override
    public void onStarted() {}

    @Override
    public void onError(VolleyError error) {}

    @Override
    public void onSuccess(String object) {}

    @Override
    public void onErrorResponse(VolleyError error) {
        onError(error);
        isRequesting = false;
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int error = -1;
            // -1 stands for a missing or null error field.
            if (jsonObject.has("error") && !jsonObject.isNull("error")) error = jsonObject.getInt("error");

            String message = null;
            if (jsonObject.has("message") && !jsonObject.isNull("message")) message = jsonObject.getString("message");

            // onSuccess gets only the message, so a refused change other than an invalid token
            // also arrives there.
            if (error == 0) onSuccess(message);
            else {
                // An invalid auth token logs the user out, resets isRequesting and returns.
                if (error == 1 && message != null && message.contains("Sorry, invalid auth token")) {
                    GlobalUtils.logout();
                    isRequesting = false;
                    return;
                }
                onSuccess(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A body that is not JSON goes to onError with null, as there is no VolleyError.
            onError(null);
        }
        isRequesting = false;
    }

    public void makeRequest() {
        if (isRequesting) return;
        Context context = getContext();
        if (context != null) {
            ITStringRequest request = new ITStringRequest(this);
            request.setTag(getClass().getSimpleName());
            request.setShouldCache(false);
            // Each attempt times out after 10 seconds and is retried once with multiplier 1.0;
            // caching is off.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    10000, 1, 1.0f
            ));
            VolleyController.getInstance(context).addToRequestQueue(request, (String) request.getTag());
            this.onStarted();

            // Set only after the request is queued and onStarted has run.
            isRequesting = true;
        }
    }

    public void cancel() {
        if (!isRequesting) return;
        Context context = getContext();
        if (context != null) {
            VolleyController.getInstance(context).cancelPendingRequests(getClass().getSimpleName());
            // onError gets null because a cancel has no Volley error.
            this.onError(null);
            isRequesting = false;
        }
    }

    private Context getContext() {
        Activity activity = activityWeakReference.get();
        // Uses the application context, reached only while the activity is still referenced.
        return activity == null ? null : activity.getApplicationContext();
    }
}
