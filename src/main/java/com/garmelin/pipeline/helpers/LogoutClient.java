/*
 * Tells the server to end the current session with a POST carrying the stored auth token.
 * makeRequest copies the token from UserSession into the form fields and then queues an
 * ITStringRequest built from this entity. onResponse and onErrorResponse report the outcome to the
 * empty hooks and clear isRequesting, which keeps one request in flight. parse does nothing, so
 * the reply changes no local state, and the weakly held activity only supplies the application
 * context for the queue.
 */
package com.garmelin.pipeline.helpers;

import android.app.Activity;
import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.garmelin.pipeline.models.UserSession;
import com.garmelin.pipeline.utils.NetworkUrls;
import com.garmelin.pipeline.volley.ITStringRequest;
import com.garmelin.pipeline.volley.VolleyController;
import com.garmelin.pipeline.volley.abstracts.RequestEntity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutClient extends RequestEntity implements Response.Listener<String>, Response.ErrorListener {

    /**
     * Fields from addParams plus the auth_token that makeRequest inserts; kept between requests,
     * so a second call resends them with a fresh token.
     */
    private Map<String, String> map = new HashMap<>();

    private boolean isRequesting = false;

    private WeakReference<Activity> activityWeakReference;

    public LogoutClient(Activity activity) {

        activityWeakReference = new WeakReference<Activity>(activity);
    }

    public void addParams(String key, String value) {
        map.put(key, value);
    }

    @Override
    public int getMethod() {
        return Request.Method.POST;
    }

    @Override
    public String getUrl() {
        return NetworkUrls.URL_LOGOUT;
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

    @Override
    public void parse(String jsonString) {


    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onError(VolleyError error) {

    }

    @Override
    public void onSuccess(String message) {

    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

        onError(volleyError);

        isRequesting = false;
    }

    @Override
    public void onResponse(String response) {

        try {

            JSONObject jsonObject = new JSONObject(response);

            int error = jsonObject.has("error") && !jsonObject.isNull("error") ?
                    jsonObject.getInt("error") : -1;

            String message = jsonObject.has("message") && !jsonObject.isNull("message") ?
                    jsonObject.getString("message") : null;

            // Success passes null to onSuccess; a failure passes the server message, which is null
            // too when the reply has none.
            if (error == 0) {

                onSuccess(null);

            } else {

                onSuccess(message);
            }

        } catch (JSONException e) {

            e.printStackTrace();

            // Unparseable JSON reaches onError with null, the same value cancel passes.
            onError(null);
        }

        isRequesting = false;
    }

    public void makeRequest() {

        if (!isRequesting) {

            Context context = getContext();

            // The session profile is read only after a live context is confirmed, so a collected
            // activity sends nothing and reads no token.
            if (context != null) {

                // The token is taken now, before the caller removes the session, since Volley builds
                // the body later on its own thread. It overwrites any auth_token added through
                // addParams.
                map.put("auth_token", UserSession.get().getProfile().token);

                ITStringRequest stringRequest = new ITStringRequest(this);
                stringRequest.setTag(this.getClass().getSimpleName());
                stringRequest.setShouldCache(false);
                // A 10000 ms first timeout and one retry, whose timeout becomes 10000 + 10000 ×
                // 1.0 = 20000 ms.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));

                VolleyController.getInstance(context).addToRequestQueue(stringRequest, (String) stringRequest.getTag());

                onStarted();

                isRequesting = true;
            }
        }
    }

    public void cancel() {

        if (isRequesting) {

            Context context = getContext();

            if (context != null) {

                VolleyController.getInstance(context).cancelPendingRequests(this.getClass().getSimpleName());

                // Cancel is reported through onError with a null error.
                onError(null);

                isRequesting = false;
            }
        }
    }

    private Context getContext() {

        Activity activity = activityWeakReference.get();

        // Returns null once the activity is collected, which stops both makeRequest and cancel.
        return activity == null ? null : activity.getApplicationContext();
    }
}
