/*
 * Reports network state from a ConnectivityManager fetched once when the class loads, which needs
 * the application context already set at that point.
 */
package com.brinotro.xdd.yuan.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brinotro.xdd.yuan.XddApp;

public final class NetworkUtil {
    private static ConnectivityManager connectivityManager
        = (ConnectivityManager) XddApp.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);

    public static boolean isNetworkConnected() {
        // reports connected if the check itself fails
        boolean ret = true;
        try {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if ((info == null) || !info.isConnected()) {
                ret = false;
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * True only when an active network exists and has the Wi-Fi type; no active network or any
     * exception gives false.
     */
    public static boolean isWifiConnected() {
        boolean ret = false;
        try {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if ((info != null) && info.getType() == ConnectivityManager.TYPE_WIFI) {
                ret = true;
            }
        } catch (Exception e) {
        }
        return ret;
    }
}
