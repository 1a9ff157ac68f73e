/*
 * Fetches the user's bookmarks with a POST and rebuilds the shared BookmarkList from the reply.
 * The caller fills the form fields with addParams and then calls makeRequest, which builds an
 * ITStringRequest from this entity's getters and queues it through VolleyController. The reply
 * comes back through onResponse or onErrorResponse, which route it to the empty onStarted,
 * onSuccess and onError hooks. parse turns a reply into Bookmarks entries. The isRequesting flag
 * keeps one request in flight per instance, and each network step or list write first checks that
 * the weakly held fragment still yields a Context.
 */
package com.garmelin.pipeline.helpers;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.garmelin.pipeline.models.BookmarkList;
import com.garmelin.pipeline.models.Bookmarks;
import com.garmelin.pipeline.utils.GlobalUtils;
import com.garmelin.pipeline.utils.NetworkUrls;
import com.garmelin.pipeline.volley.ITStringRequest;
import com.garmelin.pipeline.volley.VolleyController;
import com.garmelin.pipeline.volley.abstracts.RequestEntity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetBookmarksClient extends RequestEntity implements Response.Listener<String>, Response.ErrorListener {

    /**
     * Form fields returned by getParams as the POST body; entries persist across requests, and a
     * repeated key replaces the earlier value.
     */
    private Map<String, String> map = new HashMap<>();

    /**
     * True from queueing until a response, a transport error or a successful cancel; while true,
     * makeRequest returns without queueing, so repeated taps cannot send duplicates.
     */
    private boolean isRequesting = false;

    /**
     * Weak so a queued request does not keep a closed fragment alive; once the fragment is
     * collected, getContext yields null and requests, cancels and list updates are skipped.
     */
    private WeakReference<Fragment> fragmentWeakReference;

    public GetBookmarksClient(Fragment fragment) {

        fragmentWeakReference = new WeakReference<Fragment>(fragment);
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
        return NetworkUrls.URL_GET_BOOKMARK;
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

            // A missing or null error field becomes -1, so only an explicit 0 counts as success; a
            // reply such as {"bookmarks":[]} with no error field leaves the list untouched.
            int error = jsonObject.has("error") && !jsonObject.isNull("error") ?
                    jsonObject.getInt("error") : -1;

            if (error == 0) {

                JSONArray jsonArray = jsonObject.has("bookmarks") && !jsonObject.isNull("bookmarks") ?
                        jsonObject.getJSONArray("bookmarks") : null;

                if (jsonArray != null && getContext() != null) {

                    // The shared list is cleared only once a non-null "bookmarks" array has
                    // arrived for an attached fragment. An error response, a missing array or a
                    // detached fragment keeps the previous list, and an empty array leaves it empty.
                    BookmarkList.getInstance().removeAll();

                    // Absent or null text fields become "" and absent numeric fields 0, so a
                    // sparse entry still produces a Bookmarks object; a wrong type, such as a
                    // non-numeric bookmark value, throws and is caught below.
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonBookmark = jsonArray.getJSONObject(i);

                        String catId = jsonBookmark.has("cat_id") && !jsonBookmark.isNull("cat_id") ?
                                jsonBookmark.getString("cat_id") : "";

                        String authToken = jsonBookmark.has("auth_token") && !jsonBookmark.isNull("auth_token") ?
                                jsonBookmark.getString("auth_token") : "";

                        String title = jsonBookmark.has("title") && !jsonBookmark.isNull("title") ?
                                jsonBookmark.getString("title") : "";

                        String articleId = jsonBookmark.has("article_id") && !jsonBookmark.isNull("article_id") ?
                                jsonBookmark.getString("article_id") : "";

                        String image = jsonBookmark.has("image") && !jsonBookmark.isNull("image") ?
                                jsonBookmark.getString("image") : "";

                        String video = jsonBookmark.has("video") && !jsonBookmark.isNull("video") ?
                                jsonBookmark.getString("video") : "";

                        String created = jsonBookmark.has("created") && !jsonBookmark.isNull("created") ?
                                jsonBookmark.getString("created") : "";

                        int bookmark = jsonBookmark.has("bookmark") && !jsonBookmark.isNull("bookmark") ?
                                jsonBookmark.getInt("bookmark") : 0;

                        String type = jsonBookmark.has("type") && !jsonBookmark.isNull("type") ?
                                jsonBookmark.getString("type") : "";

                        int featured = jsonBookmark.has("featured") && !jsonBookmark.isNull("featured") ?
                                jsonBookmark.getInt("featured") : 0;

                        String file = jsonBookmark.has("file") && !jsonBookmark.isNull("file") ?
                                jsonBookmark.getString("file") : "";

                        String description = jsonBookmark.has("description") && !jsonBookmark.isNull("description") ?
                                jsonBookmark.getString("description") : "";

                        // Checked per element: if the fragment detaches mid-loop, the remaining
                        // elements are skipped and the already cleared list keeps only the entries
                        // added so far.
                        if (getContext() != null) {

                            Bookmarks bookmarks = new Bookmarks(catId, "0",
                                    authToken, title,
                                    articleId, image, video,
                                    created, bookmark,
                                    type, featured, file,
                                    0, description);

                            BookmarkList.getInstance().add(bookmarks);
                        }
                    }
                }

            }

        } catch (Exception e) {
            // Any exception, including a non-object array element, ends parsing with only a stack
            // trace; entries added before it stay in the list.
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

        // Transport failures, including a timeout after the retry, reach onError with the Volley
        // error, unlike the null passed for bad JSON and for cancel.
        onError(volleyError);

        isRequesting = false;

    }

    @Override
    public void onResponse(String response) {

        // Error codes other than 0 also reach onSuccess with the server message, so the hook sees
        // both outcomes; onError is left for unparseable replies, transport errors and cancel.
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

            onError(null);
        }

        // Reached on every path except the logout return, which clears the flag itself, so a
        // finished reply always allows the next makeRequest.
        isRequesting = false;
    }

    public void makeRequest() {

        if (!isRequesting) {

            Context context = getContext();

            if (context != null) {

                ITStringRequest stringRequest = new ITStringRequest(this);
                // The tag is the class's simple name, the same string for every instance of this
                // class, and cancel passes that same string.
                stringRequest.setTag(this.getClass().getSimpleName());
                stringRequest.setShouldCache(false);
                // Volley's DefaultRetryPolicy here gives a 10000 ms first timeout and one retry;
                // with multiplier 1.0 the retry's timeout grows by 10000 × 1.0 to 20000 ms.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));

                VolleyController.getInstance(context).addToRequestQueue(stringRequest, (String) stringRequest.getTag());

                onStarted();

                isRequesting = true;
            }
        }
    }

    public void cancel() {

        // Acts only while a request is outstanding; if the fragment is gone, nothing is cancelled
        // and isRequesting stays true.
        if (isRequesting) {

            Context context = getContext();

            if (context != null) {

                VolleyController.getInstance(context).cancelPendingRequests(this.getClass().getSimpleName());

                // Cancel is reported through onError with a null error, the same signal used for
                // unparseable JSON.
                onError(null);

                isRequesting = false;
            }
        }
    }

    private Context getContext() {

        Fragment fragment = fragmentWeakReference.get();

        // Fragment.getContext returns null while the fragment is detached, so a live but detached
        // fragment also blocks requests.
        return fragment == null ? null : fragment.getContext();
    }
}
