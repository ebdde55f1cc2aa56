/*
 * Logs one info line in the form "install package=<name> source=<source>" under TAG; AdManagerTest
 * reads these lines back to check install reports.
 */
package com.telbenex.base.util;

import android.content.Context;
import android.util.Log;

/**
 * Records the install report on the Android log.
 */
public class ReportUtil {

    public static final String TAG = "ReportUtil";

    public static void report(Context context, String packageName, String source) {
        Log.i(TAG, "install package=" + packageName + " source=" + source);
    }
}
