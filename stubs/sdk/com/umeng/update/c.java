/*
 * Stand-in for Umeng's update check (com.umeng.update.c, obfuscated UmengUpdateAgent), which is not
 * served. There is no update server: the newest version is named by the system property
 * umeng.update.version (none by default, so a check finds no update). A check answers through the
 * registered listener on the main thread: 0 with that version when it is newer than the app's
 * versionName, else 1. Installing only logs; nothing is downloaded.
 */
package com.umeng.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class c {

    public static final String VERSION_PROPERTY = "umeng.update.version";

    private static k listener;

    private c() {
    }

    /** Configuration of the agent's own dialogs and network rules; the stand-in has none. */
    public static void a() {
    }

    /** Configuration, see a(). */
    public static void b() {
    }

    /** Configuration, see a(). */
    public static void c() {
    }

    public static void a(k updateListener) {
        listener = updateListener;
    }

    /** Starts a check; the answer reaches the listener later, on the main thread. */
    public static void a(Context context) {
        final String newest = System.getProperty(VERSION_PROPERTY);
        String current;
        try {
            current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            current = null;
        }
        final boolean found = newest != null && newest.length() > 0 && isNewer(newest, current);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(found ? 0 : 1, found ? new o(newest) : null);
                }
            }
        });
    }

    /** Installs a found update: the stand-in has no package to fetch. */
    public static void a(Context context, o info) {
        Log.i("UmengStandIn", "update " + info.version + " would be downloaded and installed here");
    }

    /** Compares dotted numbers part by part; a missing current version counts as older. */
    static boolean isNewer(String newest, String current) {
        if (current == null) {
            return true;
        }
        String[] a = newest.split("\\.");
        String[] b = current.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? number(a[i]) : 0;
            int y = i < b.length ? number(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private static int number(String part) {
        try {
            return Integer.parseInt(part.replaceAll("\\D.*$", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
