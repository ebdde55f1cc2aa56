package com.telbenex.launcher.theme.base.result.themelist;

import android.graphics.Bitmap;

import com.android.volley.Request;
import com.android.volley.Response;

/**
 * ImageRequest with forever cache.
 *
 */
public class PersistentImageLoader extends com.android.volley.toolbox.ImageRequest {
    /**
     * Defaults to true and nothing shown clears it, so every parsed result gets the extended times
     * below.
     */
    private boolean cacheForever = true;
    /**
     * Stays LOW until setPriority is called; the override of getPriority returns whatever was last stored.
     */
    private Request.Priority priority = Request.Priority.LOW;

    public PersistentImageLoader(String url, Response.Listener<Bitmap> listener,
            int maxWidth, int maxHeight, Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
        super(url, listener, maxWidth, maxHeight, decodeConfig, errorListener);

        setRetryPolicy(new com.android.volley.DefaultRetryPolicy(30000, 2, 2f));
    }

    public void setPriority(Request.Priority priority) {
        this.priority = priority;
    }

    @Override
    public Request.Priority getPriority() {
        return priority;
    }

    @Override
    protected Response<Bitmap> parseNetworkResponse(com.android.volley.NetworkResponse response) {
        Response<Bitmap> result = super.parseNetworkResponse(response);
        // The super result or its cacheEntry can be null, and then nothing is changed. Otherwise both
        // fields become Long.MAX_VALUE, which no other long value can exceed.
        if(cacheForever && result != null && result.cacheEntry != null) {
            result.cacheEntry.ttl = Long.MAX_VALUE;
            result.cacheEntry.softTtl = Long.MAX_VALUE;
        }
        return  result;
    }
}
