/*
 * Builds a Volley request from a RequestEntity: method, URL and error listener at construction,
 * then headers, form params, priority and content type on demand. For headers, priority and
 * content type, a null from the entity falls back to Volley's own value. The body is decoded to a
 * string on the network side without parsing. On delivery the entity parses it first, and only
 * then does its response listener get the raw string.
 */
package com.garmelin.pipeline.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.garmelin.pipeline.volley.abstracts.RequestEntity;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A string request described by a RequestEntity. On the main thread the entity parses the body,
 * then its response listener gets the same body.
 */
public class ITStringRequest extends Request<String>
{
    private final RequestEntity entity;

    public ITStringRequest(RequestEntity entity)
    {
        super(entity.getMethod(), entity.getUrl(), entity.getErrorListener());
        this.entity = entity;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError
    {
        Map<String, String> headers = entity.getHeaders();
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected Map<String, String> getParams()
    {
        return entity.getParams();
    }

    @Override
    public Priority getPriority()
    {
        Priority priority = entity.getPriority();
        return priority != null ? priority : super.getPriority();
    }

    @Override
    public String getBodyContentType()
    {
        String contentType = entity.getContentType();
        return contentType != null ? contentType : super.getBodyContentType();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response)
    {
        String body;
        try
        {
            // Decoded as UTF-8 whatever charset the response declares; the fallback uses the
            // platform's default charset.
            body = new String(response.data, "UTF-8");
        } catch (UnsupportedEncodingException e)
        {
            body = new String(response.data);
        }
        // Any bytes become a string, so this step never yields a parse error.
        return Response.success(body);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void deliverResponse(String response)
    {
        // Parsing comes before the listener, so the listener can read what the entity parsed.
        entity.parse(response);
        entity.getResponseListener().onResponse(response);
    }
}
