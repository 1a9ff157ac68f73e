/*
 * Toggles the bookmark state of one article on the server and mirrors the change on the local
 * CategoryDetails object. makeRequest stores the item and queues an ITStringRequest built from
 * this entity, and getParams then builds the form from the session profile and the stored item. On
 * error 0, onResponse flips the item's bookmark flag in place and calls the empty bookmarked and
 * onSuccess hooks. An invalid-token reply logs out instead. isRequesting keeps one toggle in
 * flight, and the context is held weakly exactly as given.
 */
package com.garmelin.pipeline.helpers;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.garmelin.pipeline.models.CategoryDetails;
import com.garmelin.pipeline.models.UserSession;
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

public class PostBookmarksClient extends RequestEntity implements Response.Listener<String>, Response.ErrorListener {

    private boolean isRequesting = false;

    /**
     * Set only when makeRequest actually queues, so a call rejected while busy leaves the
     * in-flight item in place; getParams and onResponse both read it.
     */
    private CategoryDetails details;

    private WeakReference<Context> contextWeakReference;

    public PostBookmarksClient(Context context) {

        contextWeakReference = new WeakReference<Context>(context);
    }

    @Override
    public int getMethod() {
        return Request.Method.POST;
    }

    @Override
    public String getUrl() {
        return NetworkUrls.URL_BOOKMARK;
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

        // A new map on each call, read from the session and details at that moment, so it needs a
        // session profile and a prior makeRequest.
        Map<String, String> map = new HashMap<>();
        map.put("auth_token", UserSession.get().getProfile().token);
        map.put("uid", UserSession.get().getProfile().uid);
        map.put("cat_id", details.catId);
        map.put("article_id", details.articleId);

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

            if (error == 0) {

                // The server toggles the bookmark, so mirror it locally
                details.bookmark = details.bookmark == 0 ? 1 : 0;

                // Called after the flip with the caller's own object, already changed in place:
                // bookmark 0 becomes 1, and 1 or any other value becomes 0.
                bookmarked(details);

                onSuccess(message);

            } else {

                // Error 1 with this text logs out and returns without flipping the flag or calling
                // a hook; isRequesting is reset first.
                if (error == 1 && message != null && message.contains("Sorry, invalid auth token")) {
                    GlobalUtils.logout();
                    isRequesting = false;
                    return;
                }
                // Other failures reach onSuccess with the message and leave the flag as it was.
                onSuccess(message);
            }

        } catch (JSONException e) {

            e.printStackTrace();

            // Unparseable JSON reaches onError with null and does not flip the flag.
            onError(null);
        }

        isRequesting = false;
    }

    public void makeRequest(CategoryDetails details) {

        if (!isRequesting) {

            Context context = getContext();

            if (context != null) {

                // Stored before queueing because getParams reads it when the request body is
                // built.
                this.details = details;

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

                // Cancel is reported through onError with a null error, and details keeps its
                // unflipped value.
                onError(null);

                isRequesting = false;
            }
        }
    }

    private Context getContext() {

        // Returns the context exactly as passed to the constructor, not its application context;
        // null once it is collected.
        return contextWeakReference.get();
    }

    /**
     * Empty hook run on each successful toggle, before onSuccess.
     */
    public void bookmarked(CategoryDetails details) {
    }
}
