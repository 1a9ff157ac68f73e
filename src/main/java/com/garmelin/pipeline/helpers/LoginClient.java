/*
 * Logs a user in with a POST and stores the returned profile and token as the current UserSession.
 * The caller supplies the login form fields through addParams and calls makeRequest, which queues
 * an ITStringRequest built from this entity. onResponse and onErrorResponse report the outcome to
 * the empty onStarted, onSuccess and onError hooks and clear isRequesting, which keeps one request
 * in flight. parse builds a User from the user object and the top-level token and hands it to
 * UserSession.createSession. The activity is held weakly, and only its application context is
 * used.
 */
package com.garmelin.pipeline.helpers;

import android.app.Activity;
import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.garmelin.pipeline.models.User;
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

public class LoginClient extends RequestEntity implements Response.Listener<String>, Response.ErrorListener {

    /**
     * Login form fields sent by getParams; they persist across requests, so a retry reuses them.
     */
    private Map<String, String> map = new HashMap<>();

    private boolean isRequesting = false;

    private WeakReference<Activity> activityWeakReference;

    public LoginClient(Activity activity) {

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
        return NetworkUrls.URL_LOGIN;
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

        try {

            JSONObject jsonObject = new JSONObject(jsonString);

            int error = jsonObject.has("error") && !jsonObject.isNull("error") ?
                    jsonObject.getInt("error") : -1;

            if (error == 0) {

                // Without a user object, or with any error value other than 0 (a missing error
                // field counts as -1), no session is created.
                JSONObject jsonUser = jsonObject.has("user") && !jsonObject.isNull("user") ?
                        jsonObject.getJSONObject("user") : null;

                if (jsonUser != null) {

                    // Absent or null fields become empty strings, so a reply of
                    // {"error":0,"user":{}} still creates a session whose uid, name, mail and
                    // token are all "".
                    String name = jsonUser.has("name") && !jsonUser.isNull("name") ?
                            jsonUser.getString("name") : "";

                    String mail = jsonUser.has("mail") && !jsonUser.isNull("mail") ?
                            jsonUser.getString("mail") : "";

                    String uid = jsonUser.has("uid") && !jsonUser.isNull("uid") ?
                            jsonUser.getString("uid") : "";

                    // The token sits at the top level of the response, not inside "user"
                    String token = jsonObject.has("token") && !jsonObject.isNull("token") ?
                            jsonObject.getString("token") : "";

                    User user = new User(uid,
                            name,
                            mail,
                            token);

                    UserSession.get().createSession(user);
                }
            }

        } catch (JSONException je) {
            // Only JSONException is caught; because createSession comes after every field is read,
            // a failed read creates no session.
            je.printStackTrace();
        }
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

            // Success passes null to onSuccess and failure passes the server message, which is
            // also null when the reply has none, as in {"error":2}; no error code triggers a
            // logout here.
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

            if (context != null) {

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

                // The class's simple name, shared by every LoginClient instance, is the tag set in
                // makeRequest.
                VolleyController.getInstance(context).cancelPendingRequests(this.getClass().getSimpleName());

                // Cancel is reported through onError with a null error.
                onError(null);

                isRequesting = false;
            }
        }
    }

    private Context getContext() {

        Activity activity = activityWeakReference.get();

        return activity == null ? null : activity.getApplicationContext();
    }
}
