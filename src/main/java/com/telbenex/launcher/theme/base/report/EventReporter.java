/*
 * Formats an event name and its key=value pairs into a single line and logs it under TAG, where
 * the tests read it back to check reports.
 */
package com.telbenex.launcher.theme.base.report;

import android.util.Log;

/**
 * Records each event on the Android log, as one line with the event and its keys and values.
 */
public class EventReporter {

    public static final String TAG = "EventReporter";

    public static void report(boolean force, String event, String... keysAndValues) {
        StringBuilder line = new StringBuilder(event);
        // Pairs are read two at a time, and an odd last key has no value and is dropped; for
        // example ("ev", "a", "1", "b") logs "ev a=1".
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            line.append(' ').append(keysAndValues[i]).append('=').append(keysAndValues[i + 1]);
        }
        Log.i(TAG, line.toString());
    }
}
