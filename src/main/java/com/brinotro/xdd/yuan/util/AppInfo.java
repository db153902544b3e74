/*
 * Reads the package name, version and distribution channel once in a static initializer and
 * exposes them, together with Android SDK level checks, through static getters. The initializer
 * runs on first use of any member and reads XddApp.appContext, so that context must already be set
 * by then. The channel comes from the UMENG_CHANNEL manifest meta-data and drives the channel
 * predicates. The dev-server flag is fetched from XddApp on the first isOnDevServer call and
 * cached for the life of the process.
 */
package com.brinotro.xdd.yuan.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.brinotro.xdd.yuan.XddApp;

public class AppInfo {
    private static final String packageName;

    private static final int versionCode;

    private static final String versionName;

    private static final String channel;

    private static Boolean devServerFlag;

    static {
        String packName = XddApp.appContext.getPackageName();
        PackageManager pm = XddApp.appContext.getPackageManager();
        assert pm != null;
        // Fallback values, kept if the package manager cannot find this package.
        int verCode = 1;
        String verName = "1.0.0";
        try {
            PackageInfo pinfo = pm.getPackageInfo(packName, 0);
            verCode = pinfo.versionCode;
            verName = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }
        packageName = packName;
        versionCode = verCode;
        versionName = verName;

        String channelName = "RELEASE_CHANNEL";
        try {
            // Any failure here, including a missing meta-data bundle, leaves the default channel
            // in place.
            ApplicationInfo appInfo = pm.getApplicationInfo(XddApp.appContext.getPackageName(),
                    PackageManager.GET_META_DATA);
	    channelName = appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (Exception e) {
        }
        // An absent or empty meta-data value also falls back to RELEASE_CHANNEL.
        if (channelName == null || channelName.length() <= 0 ) {
            channelName = "RELEASE_CHANNEL";
        }
        // Set before logging: Logger's own static setup reads the channel.
        channel = channelName;
        Logger.debug("Channel is " + channelName );

        devServerFlag = null;
    }

    public static String getPackageName() {
        return packageName;
    }

    public static int getVersionCode() {
        return versionCode;
    }

    public static String getVersionName() {
        return versionName;
    }

    public static boolean isNotSamsungChannel() {
        return !channel.equals("SamsungApp");
    }
    
    public static boolean isBetaOrDevChannel() {
        return channel.equals("BETA_CHANNEL") || isDevChannel();
    }
    
    public static boolean isDevChannel() {
        return channel.equals("DEV_CHANNEL");
    }

    public static boolean isOnDevServer() {
        // Only the first call asks XddApp; later calls return the cached answer.
        if (devServerFlag == null) {
            devServerFlag = XddApp.isDevServer();
        }
        Logger.printDebug("isOnDevServer called: " + devServerFlag);
        return devServerFlag;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * GINGERBREAD_MR1 is API level 10; isSdkAtLeast10Compat applies the same test.
     */
    public static boolean isSdkAtLeast10() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1;
    }
    
    public static boolean isFeatureEnabled() {
        return true;
    }

    /**
     * True only below API level 9 (GINGERBREAD).
     */
    public static boolean isLegacySdk() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD;
    }

    public static boolean isSdkAtLeast10Compat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1;
    }

}
