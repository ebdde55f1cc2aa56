/*
 * Polls a condition while draining the Robolectric main looper, so Volley answers and tasks posted
 * there run between checks. logs and untilLogged read ShadowLog to find report lines.
 */
package com.telbenex.launcher.theme;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowLog;

/**
 * Runs the main looper, where the answers of the app's background threads arrive, until a
 * condition holds (10 s at the most).
 */
public final class Wait {

    public static void until(Callable<Boolean> condition) throws Exception {
        // Each try idles the looper before checking, so anything posted during the previous 20 ms
        // sleep has run; the sleep gives background threads time to progress.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // The method throws rather than returning, so a caller can rely on the condition holding
        // whenever until returns normally.
        throw new AssertionError("timed out");
    }

    /**
     * The lines logged under tag, each ending in a newline.
     */
    public static String logs(String tag) {
        StringBuilder lines = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.append(item.msg).append('\n');
        }
        return lines.toString();
    }

    /**
     * The line is matched as a substring of all logged lines joined together, so a prefix of a
     * longer line also matches; ending line with "\n" matches only a whole line.
     */
    public static void untilLogged(final String tag, final String line) throws Exception {
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return logs(tag).contains(line);
            }
        });
    }
}
