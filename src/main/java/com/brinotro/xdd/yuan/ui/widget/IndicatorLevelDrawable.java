/*
 * Builds a page-indicator drawable with one level per position. For each of count levels it
 * renders a strip of count dots, drawing the indicator_highlight bitmap in that level's own slot
 * and indicator_normal in every other slot. Calling setLevel(i) therefore shows dot i highlighted.
 */
package com.brinotro.xdd.yuan.ui.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.util.DisplayMetrics;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;

public final class IndicatorLevelDrawable extends LevelListDrawable {
    public IndicatorLevelDrawable(int count) {
        Bitmap onBitMap;
        Bitmap offBitMap;
        int size;
        DisplayMetrics dm;
        Canvas canvas;
        Paint paint;
        int fullWidth;
        Bitmap newBitmap;
        int startLeft;
        int index;

        onBitMap = BitmapFactory.decodeResource(XddApp.appContext.getResources(),
                                                R.drawable.indicator_normal);
        offBitMap = BitmapFactory.decodeResource(XddApp.appContext.getResources(),
                                                 R.drawable.indicator_highlight);
        size = onBitMap.getHeight();
        // Each slot takes twice the dot width plus a gap equal to the dot height; with 10x10 dots
        // and count 3 the strip is 2*10*3 + 10*3 = 90 pixels wide.
        fullWidth = (2 * onBitMap.getWidth()) * count + size * count;
        dm = XddApp.appContext.getResources().getDisplayMetrics();
        for (int i = 0; i < count; ++i) {
            canvas = new Canvas();
            newBitmap = Bitmap.createBitmap(fullWidth,
                                            size, Bitmap.Config.ARGB_4444);
            paint = new Paint();
            canvas.setBitmap(newBitmap);
            // Clears the new bitmap to fully transparent so only the dots are visible.
            canvas.drawColor(0);
            // Dots start one dot-height from the left edge and advance by height plus twice the
            // width; with 10x10 dots and count 3 they sit at x = 10, 40 and 70.
            startLeft = size;
            index = 0;
            while (index < count) {
                if (i == index) {
                    canvas.drawBitmap(offBitMap, startLeft, 0, paint);
                } else {
                    canvas.drawBitmap(onBitMap, startLeft, 0, paint);
                }
                startLeft += size + 2 * onBitMap.getWidth();
                ++index;
            }
            BitmapDrawable newDrawable = new BitmapDrawable(newBitmap);

            // Scales the drawable for the device's display density, not the bitmap's default one.
            newDrawable.setTargetDensity(dm);
            // Level i covers only the range i..i, so a level outside 0..count-1 matches no bitmap.
            addLevel(i, i, newDrawable);
        }
    }
}
