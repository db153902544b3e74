/*
 * Decodes images from file paths or content URIs into bitmaps scaled down by a power-of-two sample
 * size. Each decode has two passes. A bounds-only pass fills an options object with the image
 * size, calculateInSampleSize picks a sample from those sizes, and a second pass decodes the
 * pixels with the same options. When a full decode runs out of memory, the sample is doubled and
 * the decode tried again until it fits.
 */
package com.brinotro.xdd.yuan.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.brinotro.xdd.yuan.error.AppException;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

public final class BitmapUtil {
    /**
     * Starts at 1 and doubles while both half-dimensions divided by the sample stay above the
     * request, so the decoded image is never smaller than the request on both sides. Example:
     * 4000x3000 with 1000x1000 requested gives halves 2000x1500. At 1 both exceed 1000, so the
     * sample becomes 2. At 2 the height gives 750, so 2 is returned and the decode is 2000x1500.
     * An image already within the request returns 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options,
            int reqWidth, int reqHeight) throws IllegalArgumentException {
        int inSampleSize = 1;
        final int height = options.outHeight;
        final int width = options.outWidth;
        // A bounds pass that cannot read the image leaves the sizes at -1, so there is nothing to
        // sample from.
        if (width == -1 || height == -1) {
            throw new IllegalArgumentException("Error occurred when trying to decoding the image bounds.");
        }
        Logger.printDebug(String.format("Calculate orig: %d x %d, requested: %d x %d", width, height, reqWidth, reqHeight));
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static void recycleBitmap(Bitmap bm) {
        if (bm != null && !bm.isRecycled()) {
            bm.recycle();
        }
    }

    /**
     * Returns null for a null or empty path or a missing file; otherwise returns options holding
     * only the image size, with no pixels loaded.
     */
    public static BitmapFactory.Options decodeBounds(String path) {
        BitmapFactory.Options options = null;
        if (path != null && path.length() > 0) {
            File file = new File(path);
            if (!file.exists()) {
                Logger.printDebug("File does not exist. - " + path);
                return options;
            }
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
        }
        return options;
    }

    /**
     * The options argument works both ways. A positive inSampleSize in it is used as given, and
     * after decoding it receives the sample that finally worked. Passing -1 for either requested
     * side means full size, which yields a sample of 1.
     */
    public static Bitmap decodeSampledFile(String path,
                                           int reqWidth,
                                           int reqHeight,
                                           BitmapFactory.Options options) {
        Bitmap bitmap = null;
        BitmapFactory.Options bOpt = decodeBounds(path);
        if (bOpt != null) {
            if(reqWidth == -1 || reqHeight == -1){
                reqWidth = bOpt.outWidth;
                reqHeight = bOpt.outHeight;
            }
            bOpt.inJustDecodeBounds = false;
            if (options != null && options.inSampleSize > 0) {
                bOpt.inSampleSize = options.inSampleSize;
            } else {
                bOpt.inSampleSize = calculateInSampleSize(bOpt, reqWidth, reqHeight);
            }
            // A null decode deletes the file and throws, which leaves the loop. Only an
            // OutOfMemoryError repeats the loop, each time with a doubled sample.
            while (bitmap == null) {
                try {
                    bitmap = BitmapFactory.decodeFile(path, bOpt);
                    if (bitmap == null) {
                        File file = new File(path);
                        file.delete();//remove the bad file
                        throw new AppException(100000, "Failed to decode file " + path);
                    }
                } catch (OutOfMemoryError e) {
                    Logger.printDebug("decode failed while inSampleSize = " + bOpt.inSampleSize);
                    bOpt.inSampleSize *= 2;
                    bitmap = null;
                }
            }
            if (options != null) {
                options.inSampleSize = bOpt.inSampleSize;
            }
        }
        return bitmap;
	}

    /**
     * The stream is closed here, so the pixel decode has to reopen the URI. Returns null for a
     * null URI or one the resolver cannot open.
     */
    private static BitmapFactory.Options decodeBoundsFromUri(Context context, Uri uri) {
        BitmapFactory.Options options = null;
        if (uri != null) {
            options = new BitmapFactory.Options();
            InputStream in = null;
            BufferedInputStream bufIn = null;
            try {
                in = context.getContentResolver().openInputStream(uri);
                bufIn = new BufferedInputStream(in);
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(bufIn, null, options);
            } catch(FileNotFoundException e){
                e.printStackTrace();
                options = null;
            } finally {
                StreamUtil.closeQuietly(bufIn);
                StreamUtil.closeQuietly(in);
            }
        }
        return options;
    }

    /**
     * The sample is chosen so the result stays near 4096 pixels per side. The URI is reopened on
     * every attempt because each decode consumes its stream. A FileNotFoundException on reopening
     * ends with null.
     */
    public static Bitmap decodeSampledUri(Context context,
            Uri uri) {
        Bitmap bitmap = null;
        BitmapFactory.Options opts = decodeBoundsFromUri(context, uri);
        if (opts != null) {
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = calculateInSampleSize(opts, 4096, 4096);
            while (bitmap == null) {
                InputStream in = null;
                BufferedInputStream bufIn = null;
                try {
                    in = context.getContentResolver().openInputStream(uri);
                    bufIn = new BufferedInputStream(in);
                    bitmap = BitmapFactory.decodeStream(bufIn, null, opts);
                    if (null == bitmap) {
                        throw new AppException(100000, "Failed to decode image " + uri.toString());
                    }
                } catch(FileNotFoundException e){
                    e.printStackTrace();
                    bitmap = null;
                    break;
                } catch (OutOfMemoryError e) {
                    Logger.printDebug("Decode failed while inSampleSize = " + opts.inSampleSize);
                    opts.inSampleSize *= 2;
                    bitmap = null;
                } finally {
                    StreamUtil.closeQuietly(bufIn);
                    StreamUtil.closeQuietly(in);
                }
            }
        }
        return bitmap;
    }

}
