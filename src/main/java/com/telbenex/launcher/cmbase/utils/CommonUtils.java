/*
 * Holds one process-wide application context, which ThemeUrlRequest reads to build every server
 * URL; getContext returns null until setContext has run.
 */
package com.telbenex.launcher.cmbase.utils;

import android.content.Context;

public class CommonUtils {

    private static Context context;

    /**
     * Keeps the application context, so the loaders made later hold no Activity.
     */
    public static void setContext(Context context) {
        CommonUtils.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
