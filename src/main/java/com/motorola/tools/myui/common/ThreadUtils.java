/*
 * Sends work to one shared background thread, which runs tasks one at a time in the order given.
 * Results are posted to the main looper's queue, which also runs them in posting order.
 */
package com.motorola.tools.myui.common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs work off the main thread and hands results back to it. */
public class ThreadUtils {
    private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void postOnBackgroundThread(Runnable runnable) {
        BACKGROUND.execute(runnable);
    }

    public static void postOnMainThread(Runnable runnable) {
        MAIN.post(runnable);
    }
}
