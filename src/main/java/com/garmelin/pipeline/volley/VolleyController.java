package com.garmelin.pipeline.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

/**
 * The app's one request queue. Requests carry a tag so that a screen can cancel its own.
 */
public class VolleyController
{
    private static VolleyController instance;
    private final RequestQueue requestQueue;

    private VolleyController()
    {
        requestQueue = new RequestQueue(4);
    }

    public static synchronized VolleyController getInstance(Context context)
    {
        if (instance == null)
            instance = new VolleyController();
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag)
    {
        request.setTag(tag);
        requestQueue.add(request);
    }

    public void cancelPendingRequests(Object tag)
    {
        requestQueue.cancelAll(tag);
    }
}
