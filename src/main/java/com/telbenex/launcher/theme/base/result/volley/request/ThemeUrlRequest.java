/*
 * Collects URL-encoded query parameters and joins them onto the server's base URL and the path
 * each time getUrl is called.
 */
package com.telbenex.launcher.theme.base.result.volley.request;

import android.net.Uri;

import com.telbenex.launcher.cmbase.utils.CommonUtils;
import com.telbenex.launcher.theme.R;

/**
 * A theme server URL: the server's base URL (the setting theme_server_url), a path such as
 * "recom?" and its params.
 */
public class ThemeUrlRequest {

    private final String path;
    private final StringBuilder params = new StringBuilder();

    public ThemeUrlRequest(String path) {
        this.path = path;
    }

    public void addParam(String key, String value) {
        // The first parameter gets no '&', so the path must end in '?' itself; path "tlist?" with
        // key 102 and value 0 gives "<base>tlist?102=0".
        if (params.length() > 0) {
            params.append('&');
        }
        // Uri.encode escapes both key and value, so "a b" becomes "a%20b", and an '&' or '='
        // inside a value cannot split the parameter.
        params.append(Uri.encode(key)).append('=').append(Uri.encode(value));
    }

    public String getUrl() {
        // The base URL is read on every call, so CommonUtils.setContext must have run first.
        return CommonUtils.getContext().getString(R.string.theme_server_url) + path + params;
    }
}
