/*
 * Returns three fifths of the screen width in pixels for dialogs, using integer math: 1080 gives
 * 648.
 */
package com.brinotro.xdd.yuan.util;

import android.util.DisplayMetrics;

import com.brinotro.xdd.yuan.XddApp;

public final class ScreenUtils {
    public static int getDialogWidth() {
        DisplayMetrics outMetrics = XddApp.appContext.getResources().getDisplayMetrics();
        return outMetrics.widthPixels * 3 / 5;
    }
}
