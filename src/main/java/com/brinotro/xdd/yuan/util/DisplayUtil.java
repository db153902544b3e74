package com.brinotro.xdd.yuan.util;

import android.content.Context;
import android.content.res.Resources;

import com.brinotro.xdd.yuan.XddApp;

/**
 * Screen measures: dp to pixels, the screen width and the status bar height.
 */
public final class DisplayUtil {

    /**
     * Rounded to the nearest pixel: 44 dp at density 3 gives 132.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The platform's status_bar_height dimension, or 0 where the platform has none.
     */
    public static int getStatusBarHeight() {
        Resources res = XddApp.appContext.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * The density in dots per inch, e.g. 480 for xxhdpi.
     */
    public static int getDensity(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }
}
