/*
 * Fetches an article's description with a POST and writes it into the local content provider. The
 * caller puts the form fields, including article_id, into map through addParams and calls
 * makeRequest, which queues an ITStringRequest built from this entity. onResponse and
 * onErrorResponse route the outcome to the empty onStarted, onSuccess and onError hooks and clear
 * isRequesting, which keeps one request in flight. parse stores the description on the
 * CategoryDetails rows whose _article_id matches the article_id that was sent. The activity is
 * held weakly, and its application context serves both the queue and the provider.
 */
package com.garmelin.pipeline.helpers;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.garmelin.pipeline.database.ItemsContract;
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

public class GetDescriptionClient extends RequestEntity implements Response.Listener<String>, Response.ErrorListener {

    private boolean isRequesting = false;

    /**
     * Public, and read back by parse for article_id to pick the rows to update, so that key must
     * be present and unchanged between makeRequest and parse.
     */
    public final Map<String, String> map = new HashMap<>();

    private WeakReference<Activity> activityWeakReference;

    public GetDescriptionClient(Activity activity) {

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
        return NetworkUrls.URL_ARTICLE;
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

            // A missing or null error field becomes -1, so only an explicit 0 leads to a database
            // write.
            int error = jsonObject.has("error") && !jsonObject.isNull("error") ?
                    jsonObject.getInt("error") : -1;

            if (error == 0) {

                // A missing or null description stays null and is written as null, clearing the
                // stored text for that article.
                String description = jsonObject.has("description") && !jsonObject.isNull("description") ?
                        jsonObject.getString("description") : null;

                Context context = getContext();

                if (context != null) {

                    // Every row with a matching _article_id is updated; if none match, nothing
                    // changes and no row is inserted.
                    String where = "_article_id=?";
                    String[] whereArgs = new String[]{map.get("article_id")};

                    ContentValues contentValues = new ContentValues();
                    contentValues.put("_description", description);

                    context.getContentResolver().update(ItemsContract.CategoryDetails.CONTENT_URI,
                            contentValues,
                            where,
                            whereArgs);
                }

            }

        } catch (Exception e) {
            // Failures from parsing or from the provider update are printed and dropped.
            e.printStackTrace();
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

            if (error == 0) {

                onSuccess(message);

            } else {

                // Error 1 with this text logs out and returns without calling a hook; isRequesting is
                // reset first.
                if (error == 1 && message != null && message.contains("Sorry, invalid auth token")) {
                    GlobalUtils.logout();
                    isRequesting = false;
                    return;
                }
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
                // A 10000 ms first timeout and one retry; with multiplier 1.0 the retry waits
                // 10000 + 10000 × 1.0 = 20000 ms.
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

                // Uses the class's simple name, the same tag makeRequest set, shared by every
                // instance of this class.
                VolleyController.getInstance(context).cancelPendingRequests(this.getClass().getSimpleName());

                onError(null);

                isRequesting = false;
            }
        }
    }

    private Context getContext() {

        Activity activity = activityWeakReference.get();

        // The application context outlives the activity, but it is only reachable while the
        // activity itself has not been collected.
        return activity == null ? null : activity.getApplicationContext();
    }
}
