/*
 * Builds and sends one registration POST through the shared Volley queue and turns the server's
 * JSON reply into callbacks. Callers create it with an Activity, add form fields with addParams,
 * then call makeRequest. The request object reads method, URL, priority, params and listeners back
 * from this instance through the RequestEntity getters. Replies arrive at onResponse or
 * onErrorResponse, which forward to the overridable onSuccess and onError hooks. Both also clear
 * the isRequesting flag, which blocks a second request while one is in flight.
 */
package com.garmelin.pipeline.helpers;

import android.app.Activity;
import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.garmelin.pipeline.utils.NetworkUrls;
import com.garmelin.pipeline.volley.ITStringRequest;
import com.garmelin.pipeline.volley.VolleyController;
import com.garmelin.pipeline.volley.abstracts.RequestEntity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpClient extends RequestEntity implements Response.Listener<String>, Response.ErrorListener
{

    /**
     * Held weakly so a pending request does not keep a finished Activity alive; once the Activity
     * is collected, getContext returns null and makeRequest and cancel do nothing.
     */
    private WeakReference<Activity> activityWeakReference;
    /**
     * True from queuing until a reply, an error or cancel; it stops makeRequest from submitting
     * twice.
     */
    private boolean isRequesting = false;
    /**
     * Form fields sent as the POST body; addParams and getParams both write into this map, so a
     * key written later replaces an earlier value.
     */
    private Map<String , String> map;

    public void addParams(String key , String val)
    {
        map.put(key, val);
    }

    public SignUpClient(Activity activity)
    {
        super();
        map = new HashMap<String, String>();
        activityWeakReference = new WeakReference<Activity>(activity);
    }


    @Override
    public int getMethod() {
        return Request.Method.POST;
    }

    @Override
    public String getUrl() {
        return NetworkUrls.URL_REGISTRATION;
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
    public void parse(String response)
    {

    }

    @Override
    public Map<String, String> getParams()
    {
        // These device fields are written on every call, so they overwrite any same-named values a
        // caller added with addParams.
        map.put("device_type" , "android");
        map.put("push_token" , "1234");
        return map;
    }

    @Override
    public Response.ErrorListener getErrorListener()
    {
        return this;
    }

    @Override
    public Response.Listener getResponseListener()
    {
        return this;
    }

    @Override
    public void onStarted()
    {

    }

    @Override
    public void onError(VolleyError error)
    {

    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        onError(error);
        isRequesting = false;
    }

    @Override
    public void onResponse(String response)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(response);
            // Stays -1 when the reply has no "error" key or its value is JSON null.
            int error = -1;
            if (jsonObject.has("error") && !jsonObject.isNull("error"))
            {
                error = jsonObject.getInt("error");
            }
            String message = null;
            if (jsonObject.has("message") && !jsonObject.isNull("message"))
            {
                message = jsonObject.getString("message");
            }
            if (error == 0)
            {
                onSuccess(message);
            } else
            {
                onSuccess(message);
            }
        } catch (JSONException e)
        {
            // A reply that is not valid JSON, or whose "error" is not an int, is reported through
            // onError with a null error.
            e.printStackTrace();
            onError(null);
        }
        // Cleared after either outcome so makeRequest can send again.
        isRequesting = false;
    }

    @Override
    public void onSuccess(String message)
    {

    }

    public void makeRequest()
    {
        if (!isRequesting)
        {
            Context context = getContext();
            if (context != null)
            {
                ITStringRequest request = new ITStringRequest(this);
                // The tag is this class's simple name, the same tag cancel uses to drop pending
                // requests.
                request.setTag(getClass().getSimpleName());
                request.setShouldCache(false);
                // A 10 second timeout with one retry; the backoff multiplier of 1.0 keeps the
                // retry's timeout at 10 seconds.
                request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
                VolleyController.getInstance(context).addToRequestQueue(request, (String) request.getTag());
                onStarted();
                isRequesting = true;
            }
        }
    }

    public void cancel()
    {
        if (isRequesting)
        {
            Context context = getContext();
            if (context != null)
            {
                VolleyController.getInstance(context).cancelPendingRequests(getClass().getSimpleName());
                // Cancelling is reported through onError with a null error, so overrides of
                // onError must accept null.
                onError(null);
                isRequesting = false;
            }
        }
    }

    private Context getContext()
    {
        Activity activity = activityWeakReference.get();
        if (activity == null)
        {
            return null;
        }
        // The application context, not the Activity, is handed to the Volley singleton.
        return activity.getApplicationContext();
    }

}
