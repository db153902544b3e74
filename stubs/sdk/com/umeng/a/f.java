/*
 * Stand-in for Umeng analytics (com.umeng.a.f, the SDK's obfuscated MobclickAgent), which is not
 * served. Analytics is a hosted service: nothing is sent; page and error reports go to the log.
 */
package com.umeng.a;

import android.content.Context;
import android.util.Log;

public final class f {

    private static final String TAG = "UmengStandIn";

    private f() {
    }

    /** Starts the agent when the app starts. */
    public static void a() {
        Log.d(TAG, "analytics stand-in started");
    }

    /** A page leaves the screen (onPause). */
    public static void a(Context context) {
        Log.d(TAG, "pause " + context.getClass().getSimpleName());
    }

    /** A page comes to the screen (onResume). */
    public static void b(Context context) {
        Log.d(TAG, "resume " + context.getClass().getSimpleName());
    }

    /** Reports an error text. */
    public static void a(Context context, String error) {
        Log.w(TAG, "error report: " + error);
    }

    /** Reports an event with one value. */
    public static void a(Context context, String eventId, String value) {
        Log.d(TAG, "event " + eventId + ": " + value);
    }
}
