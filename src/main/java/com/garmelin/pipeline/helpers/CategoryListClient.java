/*
 * Downloads the whole category tree in one POST and replaces the stored categories with it. Each
 * top-level category goes into one provider table, and each of its children goes into a
 * sub-category table with the parent's id. Callers set parameters through addParams and call
 * makeRequest. isRequesting blocks another request until a response, an error or cancel clears it.
 * The activity is held weakly, and its application context is used for the request queue and the
 * provider.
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
import com.garmelin.pipeline.models.Category;
import com.garmelin.pipeline.models.UserSession;
import com.garmelin.pipeline.utils.GlobalUtils;
import com.garmelin.pipeline.utils.NetworkUrls;
import com.garmelin.pipeline.volley.ITStringRequest;
import com.garmelin.pipeline.volley.VolleyController;
import com.garmelin.pipeline.volley.abstracts.RequestEntity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryListClient extends RequestEntity implements Response.Listener<String>, Response.ErrorListener {

    /**
     * Form parameters, sent unchanged as the POST body.
     */
    private Map<String, String> map = new HashMap<>();
    private WeakReference<Activity> activityWeakReference;
    public LinkedHashMap<String, Category> categories = new LinkedHashMap<>();
    /**
     * Set in makeRequest only after the request is queued and onStarted has run; every response
     * path and cancel clear it.
     */
    private boolean isRequesting = false;

    public CategoryListClient(Activity activity) {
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
        return NetworkUrls.URL_CAT_LIST;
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
    public void parse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // -1 stands for a missing or null error field; only 0 leads to the stored tree being
            // replaced.
            int error = -1;
            if (jsonObject.has("error") && !jsonObject.isNull("error")) error = jsonObject.getInt("error");
            if (error == 0) {
                // Old categories are deleted only on success and before any insert. If "data" is
                // then absent or null, the stored tree stays empty.
                UserSession.get().getProfileWrapper().deleteCategories();

                JSONArray jsonArray = null;
                if (jsonObject.has("data") && !jsonObject.isNull("data")) jsonArray = jsonObject.getJSONArray("data");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        // The Category constructor reads the JSON object; its cat_id, name, depth
                        // and childs fields supply the rows written below.
                        Category category = new Category(object);
                        // The context is looked up per category; once the activity has gone, the
                        // rest of the categories are skipped and not stored.
                        Context context = getContext();
                        if (context != null) {
                            // An exception while storing one category is printed and the loop
                            // moves on to the next; any rows written for it before the failure
                            // stay.
                            try {
                                ContentValues cv = new ContentValues();
                                cv.put("_cat_id", category.cat_id);
                                cv.put("_name", category.name);
                                cv.put("_depth", category.depth);

                                context.getContentResolver().insert(ItemsContract.Category.CONTENT_URI, cv);

                                // Only one level of children is written, each with the top-level
                                // category's id in _parent_id.
                                for (Category cat : category.childs) {
                                    ContentValues cv2 = new ContentValues();

                                    cv2.put("_sub_cat_id", cat.cat_id);
                                    cv2.put("_sub_name", cat.name);
                                    cv2.put("_sub_depth", cat.depth);
                                    cv2.put("_parent_id", category.cat_id);

                                    context.getContentResolver().insert(ItemsContract.SubCategory.CONTENT_URI, cv2);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A malformed item stops the loop there; rows already inserted remain.
            e.printStackTrace();
        }
    }

    /**
     * onStarted, onError and onSuccess are empty in this class; makeRequest, cancel and the Volley
     * callbacks call them.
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
        // Network failures run the hook and then clear the flag so another request can start.
        isRequesting = false;
    }

    /**
     * Only the error code and message are read here. Any reply other than an invalid token goes to
     * onSuccess, which gets the message but not the code.
     */
    @Override
    public void onResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int error = -1;
            if (jsonObject.has("error") && !jsonObject.isNull("error")) error = jsonObject.getInt("error");

            String message = null;
            if (jsonObject.has("message") && !jsonObject.isNull("message")) message = jsonObject.getString("message");

            if (error == 0) onSuccess(message);
            else {
                // Returns after logout, resetting isRequesting as below.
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
            // Each attempt times out after 10 seconds and is retried once with multiplier 1.0, so
            // the retry waits 10 seconds too; caching is off.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    10000, 1, 1.0f
            ));
            VolleyController.getInstance(context).addToRequestQueue(request, (String) request.getTag());
            this.onStarted();

            isRequesting = true;
        }
    }

    public void cancel() {
        // Nothing to cancel unless a request was started; onError gets null because a cancel has
        // no Volley error.
        if (!isRequesting) return;
        Context context = getContext();
        if (context != null) {
            VolleyController.getInstance(context).cancelPendingRequests(getClass().getSimpleName());
            this.onError(null);
            isRequesting = false;
        }
    }

    private Context getContext() {
        Activity activity = activityWeakReference.get();
        // The application context outlives the activity, but it is reached only while the activity
        // itself is still referenced.
        return activity == null ? null : activity.getApplicationContext();
    }
}
