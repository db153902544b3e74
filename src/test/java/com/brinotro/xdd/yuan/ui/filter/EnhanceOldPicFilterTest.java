/*
 * Pushes a solid 2x2 ARGB bitmap through EnhanceFilter and OldPicFilter by way of PixelBuffer and
 * reads one pixel back, each channel checked to within 1. NATIVE graphics mode gives Bitmap real
 * pixel data under Robolectric.
 */
package com.brinotro.xdd.yuan.ui.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The two filters of FilterRegistry that mix the colour channels in their own ways. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EnhanceOldPicFilterTest {

    private static int filter(ImageFilter filter, int color) {
        Bitmap src = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        src.eraseColor(color);
        // The source is one solid colour, so any pixel stands for the whole result.
        return filter.applyFilter(new PixelBuffer(src)).getBitmap().getPixel(1, 1);
    }

    @Test
    public void enhanceSpreadsColoursAwayFromMidGray() {
        // Mid-gray 128 comes back as it went in, the point the enhance mix spreads away from.
        int gray = filter(new EnhanceFilter(), Color.rgb(128, 128, 128));
        assertEquals(128, Color.red(gray), 1);
        assertEquals(128, Color.blue(gray), 1);

        // 100, 150, 200 becomes 79, 157, 235: red, below 128, falls while green and blue, above
        // it, rise.
        int pixel = filter(new EnhanceFilter(), Color.rgb(100, 150, 200));
        assertEquals(79, Color.red(pixel), 1);
        assertEquals(157, Color.green(pixel), 1);
        assertEquals(235, Color.blue(pixel), 1);
    }

    @Test
    public void oldPicTurnsGraySepia() {
        // A plain gray of 100 comes back with red 135, green 120, blue 94, so the output is no
        // longer gray.
        int pixel = filter(new OldPicFilter(), Color.rgb(100, 100, 100));
        assertEquals(135, Color.red(pixel), 1);
        assertEquals(120, Color.green(pixel), 1);
        assertEquals(94, Color.blue(pixel), 1);
        assertTrue(Color.red(pixel) > Color.green(pixel) && Color.green(pixel) > Color.blue(pixel));
    }
}
