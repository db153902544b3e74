/*
 * A 2x2 bitmap filled with rgb(90, 120, 150) goes through GrayscaleFilter, and every channel of
 * the result must be 120 within 1, the mean (90 + 120 + 150) / 3. NATIVE graphics mode gives
 * Bitmap real pixels under Robolectric.
 */
package com.brinotro.xdd.yuan.ui.filter;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The Android side of the build: a filter of the app changes a Bitmap's pixels under Robolectric. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GrayscaleFilterTest {

    @Test
    public void averagesTheChannels() {
        Bitmap src = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.rgb(90, 120, 150));

        PixelBuffer out = new GrayscaleFilter().applyFilter(new PixelBuffer(src));

        // The source is solid, so one pixel stands for all four.
        int pixel = out.getBitmap().getPixel(1, 1);
        assertEquals(120, Color.red(pixel), 1);
        assertEquals(120, Color.green(pixel), 1);
        assertEquals(120, Color.blue(pixel), 1);
    }
}
