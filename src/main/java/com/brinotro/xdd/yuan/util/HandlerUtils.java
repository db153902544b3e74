/*
 * Posts and cancels delayed runnables on the shared XddApp.mainHandler.
 */
package com.brinotro.xdd.yuan.util;

import android.os.Handler;

import com.brinotro.xdd.yuan.XddApp;

public final class HandlerUtils {

    public static void postDelayed(long delayMillis, Runnable command) {
        if (XddApp.mainHandler == null) {
            // new Handler() binds to the calling thread's Looper, so the first post decides which
            // thread runs every command.
            XddApp.mainHandler = new Handler();
        }
        XddApp.mainHandler.postDelayed(command, delayMillis);
    }

    public static void cancelPending(Runnable command) {
        if (XddApp.mainHandler != null && command != null) {
            XddApp.mainHandler.removeCallbacks(command);
        }
    }
}
