/*
 * The base class for the theme list loaders. A subclass supplies the URL, the parser, the request
 * tag and how it joins the shared queue, while load handles caching and the Volley request. For a
 * request that is not a Refresh, load hands back a fresh, complete cached result synchronously,
 * inside the call. Otherwise it sends a GET whose answer is parsed, cached under the keyword and
 * delivered. requestImage fetches a bitmap through PersistentImageLoader. setContext must run
 * before load or requestImage, because both add to the static queue it creates.
 */
package com.telbenex.launcher.theme.base.result.themelist;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads a theme list from the theme server with Volley, and keeps the last result per keyword.
 */
public abstract class BaseThemeLoader {

    public enum LoadMode {
        /** Starts again from the first entries. */
        Refresh,
        /** Continues from the offset of the cached result. */
        LoadMore
    }

    public interface LoadCallback<T> {
        void onLoaded(T result);

        void onFailed();
    }

    /**
     * The last result per keyword.
     */
    protected final Map<String, PagedResult> resultCache = new HashMap<String, PagedResult>();

    /**
     * One queue, and so one disk cache, serves every loader.
     */
    private static RequestQueue requestQueue;

    public void setContext(Context context) {
        // Locking on the class means two loaders calling setContext at once still create only one
        // queue; attachTo runs for every loader on every call.
        synchronized (BaseThemeLoader.class) {
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(context);
            }
        }
        attachTo(requestQueue);
    }

    public abstract String buildRequestUrl(String keyword, LoadMode mode, int index, JSONObject extra);

    protected abstract PagedResult parseResponse(String keyword, String url, JSONObject response)
            throws JSONException;

    public abstract PagedResult createEmptyResult();

    public abstract String getRequestTag();

    public abstract void attachTo(RequestQueue requestQueue);

    /**
     * A load that is not a Refresh is answered from the cached result while that is neither
     * expired nor incomplete. A null result, a JSONException or a network error is a failure.
     */
    public void load(final String keyword, LoadMode mode, int index, JSONObject extra,
            final LoadCallback<PagedResult> callback) {
        PagedResult cached = resultCache.get(keyword);
        // For example, a LoadMore against a complete result updated five minutes ago is answered
        // from the cache. After 31 minutes, or while the result is incomplete, the request goes to
        // the network. A Refresh always goes to the network.
        if (mode != LoadMode.Refresh && cached != null && !cached.isExpired() && !cached.isIncomplete()) {
            callback.onLoaded(cached);
            return;
        }
        // For LoadMore the subclass may take the offset from the cached result rather than from
        // index; ThemeLoaderTest expects offset 0 when the cached result has no offset.
        final String url = buildRequestUrl(keyword, mode, index, extra);
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        PagedResult result = null;
                        try {
                            result = parseResponse(keyword, url, response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // A parser that returns null, as it does for a missing or non-zero
                        // resCode, and a JSONException both end in onFailed, and the cache keeps
                        // its previous entry.
                        if (result == null) {
                            callback.onFailed();
                            return;
                        }
                        // The result is cached before the callback, so a LoadMore started inside
                        // onLoaded already sees this result's offset.
                        resultCache.put(keyword, result);
                        callback.onLoaded(result);
                    }
                }, errorListener(callback));
        // The tag groups this loader's requests, so Volley's cancelAll with the same tag can drop
        // them together.
        request.setTag(getRequestTag());
        requestQueue.add(request);
    }

    /**
     * The callback receives the URL paired with its bitmap, so a caller with several images in
     * flight can tell them apart. With 0, 0 as the size limits, ThemeLoaderTest gets a 48 by 48
     * image back at 48 by 48.
     */
    protected void requestImage(final String url, final LoadCallback<Pair<String, Bitmap>> callback) {
        Request<Bitmap> request = new PersistentImageLoader(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                callback.onLoaded(new Pair<String, Bitmap>(url, bitmap));
            }
        }, 0, 0, Bitmap.Config.ARGB_8888, errorListener(callback));
        request.setTag(getRequestTag());
        requestQueue.add(request);
    }

    /**
     * List and image requests share this listener: any Volley error, such as a timeout, an HTTP
     * error status or no connection, becomes onFailed with no detail passed on.
     */
    private static Response.ErrorListener errorListener(final LoadCallback<?> callback) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailed();
            }
        };
    }
}
