/*
 * Fetches a category's articles one page at a time by POST, keeps them in memory keyed by article
 * id, and copies each one into the content provider. Callers put request parameters, including
 * cat_id, through addParams. They then call makeRequest for the next page or refresh to start
 * again at page 0, and the request object reads the URL, method and body from this client's
 * getters. The page field links these calls: the start methods set it, getParams sends it, and
 * parse checks it to decide whether to wipe the cached list first. isRequesting allows one request
 * at a time and is cleared by whichever callback ends it.
 */
package com.garmelin.pipeline.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.garmelin.pipeline.database.ItemsContract;
import com.garmelin.pipeline.models.CategoryDetails;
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

public class CategoryDetailsClient extends RequestEntity implements Response.Listener<String>, Response.ErrorListener {

    /**
     * Form parameters sent with the POST. parse also reads "cat_id" back from here, both as the
     * key of the JSON array and as the category the rows are stored under.
     */
    private Map<String, String> map = new HashMap<>();
    /**
     * Held weakly so a pending request does not keep the fragment alive; once it is gone,
     * getContext returns null and starting, cancelling and inserting rows are all skipped.
     */
    private WeakReference<Fragment> fragmentWeakReference;
    /**
     * True from makeRequest or refresh until a response, an error or cancel; while it is true both
     * start methods return at once.
     */
    public boolean isRequesting = false;
    /**
     * Insertion-ordered so getLast can reach the most recently added article, whose page sets the
     * next page number.
     */
    public LinkedHashMap<String, CategoryDetails> details = new LinkedHashMap<>();
    /**
     * Zero-based page asked for next; makeRequest and refresh set it before queueing.
     */
    public int page = 0;

    public CategoryDetailsClient(Fragment fragment) {
        this.fragmentWeakReference = new WeakReference<>(fragment);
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
        return NetworkUrls.URL_CAT_DETAILS;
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
        // Written on every call, so the body always carries the current page and replaces any
        // "page" put through addParams.
        map.put("page", String.valueOf(page));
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
            // -1 stands for a missing or null error field, so only an explicit 0 leads to any
            // parsing.
            int error = -1;
            if (jsonObject.has("error") && !jsonObject.isNull("error")) error = jsonObject.getInt("error");
            if (error == 0) {
                int load_more = 0;
                if (jsonObject.has("load_more") && !jsonObject.isNull("load_more")) load_more = jsonObject.getInt("load_more");

                // Kept as the server's text; makeRequest later feeds the last stored item's page
                // to Integer.valueOf, so it needs to be numeric.
                String page = "0";
                if (jsonObject.has("page") && !jsonObject.isNull("page")) page = jsonObject.getString("page");

                String token = "";
                if (jsonObject.has("token") && !jsonObject.isNull("token")) token = jsonObject.getString("token");

                JSONArray jsonArray = null;
                // The article array sits under a key equal to the requested category id, e.g. with
                // cat_id "7" the array is read from the "7" field.
                if (jsonObject.has(map.get("cat_id")) && !jsonObject.isNull(map.get("cat_id"))) jsonArray = jsonObject.getJSONArray(map.get("cat_id"));


                if (jsonArray != null) {
                    // Page 0 is a fresh load, so the in-memory list and the stored rows for this
                    // category are dropped before new items go in; later pages append.
                    if (this.page == 0) {
                        details.clear();
                        UserSession.get().getProfileWrapper().deleteCatDetails(map.get("cat_id"));
                    }

                    for (int i = 0; i < jsonArray.length(); i++) {
                        CategoryDetails categoryDetails;

                        JSONObject object = jsonArray.getJSONObject(i);
                        String cat_id = map.get("cat_id");
                        // Every item on a page takes the response's page and token rather than
                        // values of its own.
                        String _page = page;
                        String auth_token = token;
                        String title = "";
                        if (object.has("title") && !object.isNull("title")) title = object.getString("title");

                        String article_id = "";
                        if (object.has("article_id") && !object.isNull("article_id")) article_id = object.getString("article_id");

                        String image = "";
                        if (object.has("image") && !object.isNull("image")) image = object.getString("image");

                        String video = "";
                        if (object.has("video") && !object.isNull("video")) video = object.getString("video");

                        String created = "";
                        if (object.has("created") && !object.isNull("created")) created = object.getString("created");

                        int bookmark = 0;
                        if (object.has("bookmark") && !object.isNull("bookmark")) bookmark = object.getInt("bookmark");

                        String type = "";
                        if (object.has("type") && !object.isNull("type")) type = object.getString("type");

                        int featured = 0;
                        if (object.has("featured") && !object.isNull("featured")) featured = object.getInt("featured");

                        String file = "";
                        if (object.has("file") && !object.isNull("file")) file = object.getString("file");

                        // The context is looked up per item; if the fragment has gone, the item is
                        // neither kept in memory nor written to the provider.
                        Context context = getContext();
                        if (context != null) {
                            categoryDetails = new CategoryDetails(cat_id, _page, auth_token, title, article_id, image, video, created, bookmark, type, featured, file, load_more);
                            // A repeated article id keeps the earlier item in memory, but the
                            // provider insert below still runs for the repeat.
                            addDetails(categoryDetails);
                            // Column names are the JSON field names with a leading underscore,
                            // plus the response-level page, token and load_more copied onto each
                            // row.
                            ContentValues cv = new ContentValues();
                            cv.put("_cat_id", cat_id);
                            cv.put("_page", _page);
                            cv.put("_auth_token", auth_token);

                            cv.put("_title", title);
                            cv.put("_article_id", article_id);
                            cv.put("_image", image);
                            cv.put("_video", video);
                            cv.put("_created", created);
                            cv.put("_bookmark", bookmark);

                            cv.put("_type", type);
                            cv.put("_featured", featured);
                            cv.put("_file", file);
                            cv.put("_load_more", load_more);

                            context.getContentResolver().insert(ItemsContract.CategoryDetails.CONTENT_URI, cv);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A malformed body or a field of the wrong type stops parsing at that point; items
            // already added and inserted stay.
            e.printStackTrace();
        }
    }

    /**
     * onStarted, onError and onSuccess are empty in this class; the start methods, cancel and the
     * Volley callbacks call them at each stage.
     */
    @Override
    public void onStarted() {}

    @Override
    public void onError(VolleyError error) {}

    @Override
    public void onSuccess(String object) {}

    @Override
    public void onErrorResponse(VolleyError error) {
        // Network failures run the hook and then clear the flag so a later makeRequest can go
        // ahead.
        onError(error);
        isRequesting = false;
    }

    /**
     * Reads only the error code and message. Any reply other than an invalid token also goes to
     * onSuccess, which gets just the message and not the code.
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
                // Returns straight after logout, once isRequesting is reset.
                if (error == 1 && message != null && message.contains("Sorry, invalid auth token")) {
                    GlobalUtils.logout();
                    isRequesting = false;
                    return;
                }
                onSuccess(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A body that is not JSON goes to onError with null, as there is no VolleyError to
            // pass.
            onError(null);
        }
        isRequesting = false;
    }

    public void makeRequest() {
        if (isRequesting) return;
        Context context = getContext();
        if (context != null) {
            // Set before queueing, so a second call made before the response arrives is ignored.
            isRequesting = true;

            // Worked example: if the last stored item came from page "2", this asks for page 3;
            // with no items it asks for page 0, which parse treats as a fresh load.
            if (details.size() == 0) page = 0;
            else page = Integer.valueOf(getLast().page) + 1;

            ITStringRequest request = new ITStringRequest(this);
            // cancel passes this same simple class name to cancelPendingRequests, so the tag is
            // what links a cancel to this request.
            request.setTag(getClass().getSimpleName());
            // Volley's cache is bypassed. Each attempt times out after 10 seconds and is retried
            // once with a backoff multiplier of 1.0, so the retry also waits 10 seconds.
            request.setShouldCache(false);
            request.setRetryPolicy(new DefaultRetryPolicy(
                    10000, 1, 1.0f
            ));
            VolleyController.getInstance(context).addToRequestQueue(request, (String) request.getTag());
            this.onStarted();
        }
    }

    public void cancel() {
        if (!isRequesting) return;
        Context context = getContext();
        if (context != null) {
            VolleyController.getInstance(context).cancelPendingRequests(getClass().getSimpleName());
            // onError gets null here because a cancel has no Volley error.
            this.onError(null);
            isRequesting = false;
        }
    }

    /**
     * Fragment.getContext also returns null while the fragment is not attached, so null can mean
     * detached as well as collected.
     */
    private Context getContext() {
        Fragment fragment = fragmentWeakReference.get();
        return fragment == null ? null : fragment.getContext();
    }

    public void addDetails(CategoryDetails categoryDetails) {
        // Keyed by article id; an id already present keeps its earlier entry and its place in the
        // order.
        if (!details.containsKey(categoryDetails.articleId)) {
            details.put(categoryDetails.articleId, categoryDetails);
        }
    }

    /**
     * Walks the insertion-ordered map to its last entry: with three entries count - 1 is 2, so the
     * third is returned. An empty map gives null, which makeRequest avoids by checking the size
     * first.
     */
    private CategoryDetails getLast() {
        CategoryDetails detail = null;
        int count = details.size();
        int i = 0;
        for (Map.Entry<String, CategoryDetails> data : details.entrySet()) {
            if (i == count - 1) {
                detail = data.getValue();
                break;
            }
            i++;
        }
        return detail;
    }

    /**
     * Like makeRequest but always asks for page 0, so parse clears the list and this category's
     * stored rows before adding the first page.
     */
    public void refresh() {
        if (isRequesting) return;
        Context context = getContext();
        if (context != null) {
            isRequesting = true;
            page = 0;

            ITStringRequest request = new ITStringRequest(this);
            request.setTag(getClass().getSimpleName());
            request.setShouldCache(false);
            request.setRetryPolicy(new DefaultRetryPolicy(
                    10000, 1, 1.0f
            ));
            VolleyController.getInstance(context).addToRequestQueue(request, (String) request.getTag());
            this.onStarted();
        }
    }
}
