/*
 * Runs a task on the main thread through a new Handler, or on a newly started thread; nothing is
 * pooled or reused between calls.
 */
package com.telbenex.launcher.cmbase.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtil {

    /**
     * Thread 0 is the main thread; any other number runs the task on a new background thread.
     */
    public static void post(int thread, Runnable task) {
        if (thread == 0) {
            new Handler(Looper.getMainLooper()).post(task);
        } else {
            new Thread(task).start();
        }
    }
}
