/*
 * Two-level image cache. On disk it keeps JPEG files named from a URL hash plus the requested size
 * and placed in a subclass-chosen shard directory. In memory it keeps per-instance maps of soft
 * references to decoded thumbnail and medium bitmaps. Keys go through resolvePath, so http(s) URLs
 * map to their cache file and anything else is taken as a local path. loadBitmap checks memory,
 * then decodes the file with sampling and stores the result, while evict, retainCached and
 * clearCaches prune the maps. Gray variants are derived on demand from the cached original.
 */
package com.brinotro.xdd.yuan.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.brinotro.xdd.yuan.api.ImageRequest.ImageSize;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.ui.filter.GrayscaleFilter;
import com.brinotro.xdd.yuan.util.BitmapUtil;
import com.brinotro.xdd.yuan.util.ErrorReporter;
import com.brinotro.xdd.yuan.util.FileUtil;
import com.brinotro.xdd.yuan.util.ImageUtils;
import com.brinotro.xdd.yuan.util.Logger;
import com.brinotro.xdd.yuan.util.StoragePaths;
import com.brinotro.xdd.yuan.util.StreamUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class ImageCache extends FileCache {

    /**
     * Keyed by resolved file path. Soft references let the garbage collector drop bitmaps under
     * memory pressure, after which lookups simply miss.
     */
    private final HashMap<String, SoftReference<Bitmap>> thumbnailCache = new HashMap<String, SoftReference<Bitmap>>();

    /**
     * Static, so one lock serialises map access across all ImageCache instances, even though each
     * instance has its own maps.
     */
    private static final Object lock = new Object();

    private final HashMap<String, SoftReference<Bitmap>> mediumCache = new HashMap<String, SoftReference<Bitmap>>();

    @Override
    protected String getSubDir() {
        return File.separator + "Images";
    }

	@Override
	protected final String getExtension() {
		return ".jpeg";
	}

	@Override
	protected final String newFileName() {
		return "temp_pic_" + System.currentTimeMillis() + ".jpeg";
	}

	/**
	 * Receives the file name built by buildCacheFileName and returns the directory it is stored
	 * in.
	 */
	protected abstract String getShardDir(String fileName);

    /**
     * 将图片居中裁剪为正方形并覆盖原文件。
     */
    public static void cropToSquare(final String path) {
        FileOutputStream fos = null;
        Bitmap source = null;
        Bitmap square = null;
        try {
            // Reads only the dimensions first, so an already square image is left untouched
            // without a full decode.
            final BitmapFactory.Options bounds = BitmapUtil.decodeBounds(path);
            if (bounds.outWidth == bounds.outHeight) {
                return;
            }
            final String backupPath = path + ".bak";
            final File backupFile = new File(backupPath);
            final File imgFile = new File(path);
            // The original is moved aside so the crop can be written to the original path. On
            // failure the catch block deletes any partial output and moves the backup back.
            imgFile.renameTo(backupFile);
            try {
                source = BitmapUtil.decodeSampledFile(backupPath, -1, -1, null);
                final int width = source.getWidth();
                final int height = source.getHeight();
                if (width != height) {
                    // The shorter side becomes the square size and the crop window is centred. For
                    // a 400x300 image, size is 300 and src spans x 50 to 350 and y 0 to 300, drawn
                    // onto a 300x300 canvas.
                    final int size = width <= height ? width : height;
                    square = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                    final Canvas canvas = new Canvas(square);
                    final Rect src = new Rect();
                    final RectF dst = new RectF();
                    src.left = (width - size) / 2;
                    src.right = src.left + size;
                    src.top = (height - size) / 2;
                    src.bottom = src.top + size;
                    dst.left = 0.0F;
                    dst.right = size;
                    dst.top = 0.0F;
                    dst.bottom = size;
                    canvas.drawBitmap(source, src, dst, null);
                } else {
                    square = source;
                }
                fos = FileUtil.openOutput(imgFile);
                // Quality 100 for the rewritten file, versus 80 in saveBitmap.
                square.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } catch (Throwable e) {
                StreamUtil.closeQuietly(fos);
                if (backupFile.exists()) {
                    imgFile.delete();
                    backupFile.renameTo(imgFile);
                }
                throw e;
            }
            // The backup is removed only after the new file was written without error.
            backupFile.delete();
        } catch (Exception e) {
            // I/O and decode failures become AppException 40000 and out-of-memory errors 70000.
            // The finally block recycles both bitmaps and closes the stream on every path.
            throw new AppException(40000, e);
        } catch (OutOfMemoryError e) {
            throw new AppException(70000, e);
        } finally {
            BitmapUtil.recycleBitmap(source);
            BitmapUtil.recycleBitmap(square);
            StreamUtil.closeQuietly(fos);
        }
    }

    public final void saveBitmap(final String url, final ImageSize imageType, final Bitmap bmp) {
        FileOutputStream fos = null;
        try {
            final String fileName = buildCacheFileName(url, imageType);
            final String dir = getShardDir(fileName);
            final File imgFile = new File(dir, fileName);
            if (!imgFile.exists()) {
                // Creates the shard directory on the first write into it.
                imgFile.getParentFile().mkdirs();
            }
            fos = FileUtil.openOutput(imgFile);
            bmp.compress(Bitmap.CompressFormat.JPEG, 80, fos);
        } catch (Exception e) {
            throw new AppException(40000, e);
        } finally {
            StreamUtil.closeQuietly(fos);
        }
    }

    private static String buildCacheFileName(final String url, final ImageSize imageSize) {
        // Appending the size's toString() gives each size of the same URL its own file under the
        // same hash.
        return hashName(url) + imageSize.toString() + ".jpeg";
    }

    /**
     *
     * @return 图片缓存的路径（不保证存在）
     */
    public final String getCachePath(final String url, final ImageSize imageType) {
        final String fileName = buildCacheFileName(url, imageType);
        return getShardDir(fileName) + File.separator + fileName;
    }

    /**
     * 查找某类图片的本地缓存。
     *
     * @return null -- 不存在.
     */
    public final String findCachedPath(final String url, final ImageSize imageType) {
        final String filePath = getCachePath(url, imageType);
        // Same path as getCachePath, but null when nothing has been saved there yet.
        return new File(filePath).exists() ? filePath : null;
    }

    public static String getTempDir() {
        final String tempDir = StoragePaths.getCacheDir() + "Images" + File.separator + "Temp" + File.separator;
        StoragePaths.ensureDir(tempDir);
        return tempDir;
    }

    @Override
    public final String findFilePath(final String url) {
        // Image files are addressed by URL plus size through getCachePath and findCachedPath, so
        // FileCache's size-less lookups are refused.
        throw new UnsupportedOperationException();
    }

    @Override
    public final String getFilePath(final String url) {
        throw new UnsupportedOperationException();
    }

    public static String getExternalPath(final String id) {
        final StringBuilder sb = new StringBuilder();
        final String extDir = StoragePaths.getAppExternalDir();
        if (extDir != null) {
            sb.append(extDir).append(id).append(".jpeg");
            return sb.toString();
        }
        return null;
    }

    private static String newTimestampPath() {
        // The name is the current time in milliseconds, so two calls within the same millisecond
        // return the same path.
        final String tempFileName = String.valueOf(System.currentTimeMillis()) + ".jpeg";
        return StoragePaths.getCameraDir() + tempFileName;
    }

    public static Uri newTempUri() {
        return Uri.fromFile(new File(newTimestampPath()));
    }

    public static File newTempFile() {
        return new File(newTimestampPath());
    }

    private String resolvePath(final String url, final ImageSize imageType) {
        return (url.contains("http://") || url.contains("https://")) ? getCachePath(url, imageType) : url;
    }

    /**
     * 缓存文件存在时，从内存缓存区移除对应图片。
     */
    public final void evict(final String url, final ImageSize imageType) {
        // The maps are keyed by resolved path, so eviction resolves the key exactly as loadBitmap
        // does. Nothing is removed when the file is absent from disk.
        final String filePath = resolvePath(url, imageType);
        final File file = new File(filePath);
        if (file.exists()) {
            synchronized (lock) {
                if (imageType == ImageSize.THUMBNAIL) {
                    this.thumbnailCache.remove(filePath);
                } else if (imageType == ImageSize.MEDIUM) {
                    this.mediumCache.remove(filePath);
                }
            }
        }
    }

    /**
     * 中等尺寸缓存区仅保留列表中的图片，没有缓存的不影响（不会主动加入缓存区）。
     */
    public final void retainCached(final List<String> urls, final ImageSize imageType) {
        // An empty list returns early and leaves the map as is rather than clearing it.
        if (urls.size() == 0) {
            return;
        }
        final List<String> list = new ArrayList<String>();
        for (final String url : urls) {
            if (url != null) {
                list.add(resolvePath(url, imageType));
            }
        }
        synchronized (lock) {
            try {
                if (!this.mediumCache.isEmpty()) {
                    // Only the medium map is trimmed, whatever imageType is; imageType only
                    // decides how each URL becomes a key.
                    this.mediumCache.keySet().retainAll(list);
                }
            } catch (Exception e) {
                Logger.error("Exception occurred while manipulating mediumImageCache" + e);
            }
        }
    }

    public static void clearTempFiles() {
        try {
            final String dirPath = getTempDir();
            final File dir = new File(dirPath);
            // The contents of the temp directory are deleted but the directory itself is kept. All
            // errors are ignored.
            deleteRecursively(dir.listFiles());
        } catch (Exception ignored) {
        }
    }

    private static void deleteRecursively(File[] files) {
        if (files != null && files.length > 0) {
            for (final File file : files) {
                // Directories are emptied first because File.delete cannot remove a non-empty
                // directory.
                if (file.isDirectory()) {
                    deleteRecursively(file.listFiles());
                }
                Logger.info(String.format("File removed: %s.", file.getName()));
                file.delete();
            }
        }
    }

    public final void clearCaches() {
        clearMap(this.mediumCache);
        clearMap(this.thumbnailCache);
    }

    private static void clearMap(HashMap<String, SoftReference<Bitmap>> map) {
        synchronized (lock) {
            map.clear();
        }
    }

    public final Bitmap getCachedBitmap(final String url, final ImageSize imageType) {
        // Only THUMBNAIL and MEDIUM have memory maps, so any other size always misses here.
        final String fileName = resolvePath(url, imageType);
        Bitmap bitmap;
        HashMap<String, SoftReference<Bitmap>> map;
        if (imageType == ImageSize.THUMBNAIL) {
            map = this.thumbnailCache;
        } else if (imageType == ImageSize.MEDIUM) {
            map = this.mediumCache;
        } else {
            map = null;
        }
        if (map != null) {
            synchronized (lock) {
                final SoftReference<Bitmap> ref = map.get(fileName);
                if (ref != null) {
                    bitmap = ref.get();
                } else {
                    bitmap = null;
                }
            }
        } else {
            bitmap = null;
        }
        // A cleared soft reference or a recycled bitmap is reported as a miss, so the caller
        // decodes again.
        return (bitmap == null || bitmap.isRecycled()) ? null : bitmap;
    }

    public final Bitmap loadBitmap(String key, final ImageSize imageType, int reqWidth, int reqHeight) {
        final String filePath = resolvePath(key, imageType);
        Bitmap bitmap = getCachedBitmap(key, imageType);
        if (bitmap == null) {
            // With the file missing, only a gray key can still succeed, by generating its file
            // from the cached colour original.
            if (!new File(filePath).exists()) {
                if (key.contains("-gray")) {
                    // create gray image from original
                    key = stripGraySuffix(key);
                    final String originalImgFile = getCachePath(key, imageType);
                    if (new File(originalImgFile).exists()) {
                        bitmap = decodeBitmap(key, imageType);

                        final GrayscaleFilter filter = new GrayscaleFilter();
                        try {
                            ImageUtils.saveBitmapToFile(bitmap, filter, filePath);
                        } catch (final Throwable e) {
                            e.printStackTrace();
                            return null;
                        }
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            }

            final DisplayMetrics dm = ImageUtils.getDisplayMetrics();
            final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            // A zero dimension, as from a view not yet laid out, falls back to a square of the
            // screen width. On a 1080-pixel-wide screen both sides become 1080 and reqSize is
            // 1,166,400.
            if (reqWidth == 0 || reqHeight == 0) {
                reqHeight = dm.widthPixels;
                reqWidth = reqHeight;
            }
            final int reqSize = reqWidth * reqHeight;
            // The first pass reads only the image bounds, so the sample size is computed without
            // allocating pixels.
            decodeOptions.inJustDecodeBounds = true;
            try {
                BitmapFactory.decodeFile(filePath, decodeOptions);
            } catch (final Exception e) {
                e.printStackTrace();
                return null;
            }
            final int sampleSize = ImageUtils.calculateInSampleSize(decodeOptions, reqWidth, reqSize);
            // Decode bitmap with inSampleSize set
            try {
                decodeOptions.inJustDecodeBounds = false;
                decodeOptions.inScaled = true;
                // inDensity and inTargetDensity are set equal in both branches, so no density
                // scaling is applied. The branch only picks the density stamped on the bitmap,
                // capped at DENSITY_HIGH.
                if (dm.densityDpi >= DisplayMetrics.DENSITY_HIGH) {
                    decodeOptions.inDensity = DisplayMetrics.DENSITY_HIGH;
                    decodeOptions.inTargetDensity = DisplayMetrics.DENSITY_HIGH;
                } else {
                    decodeOptions.inDensity = dm.densityDpi;
                    decodeOptions.inTargetDensity = dm.densityDpi;
                }
                decodeOptions.inSampleSize = sampleSize;
                decodeOptions.inPurgeable = true;
                decodeOptions.inInputShareable = true;
                bitmap = BitmapFactory.decodeFile(filePath, decodeOptions);
                if (bitmap == null) {
                    // A file that cannot be decoded is deleted so later calls do not retry it, and
                    // null is returned.
                    FileUtil.deleteFile(filePath);
                } else {
                    // Every size other than THUMBNAIL goes into the medium map.
                    if (imageType == ImageSize.THUMBNAIL) {
                        synchronized (lock) {
                            this.thumbnailCache.put(filePath, new SoftReference<Bitmap>(bitmap));
                        }
                    } else {
                        synchronized (lock) {
                            this.mediumCache.put(filePath, new SoftReference<Bitmap>(bitmap));
                        }
                    }
                }
            } catch (final OutOfMemoryError e) {
                // Out of memory is logged and reported, and the call returns null instead of
                // throwing.
                Logger.error("Out of memory!");
                System.gc();
                ErrorReporter.reportThrowable(e);
                bitmap = null;
            }
        }
        return bitmap;
    }

    /**
     * Full-resolution decode with no sampling, used here only to read the colour original when
     * building a gray variant.
     */
    private Bitmap decodeBitmap(final String url, final ImageSize imageType) throws AppException {
        Bitmap bitmap;
        String filePath = resolvePath(url, imageType);
        if (!new File(filePath).exists()) {
            bitmap = null;
        } else {
            try {
                bitmap = BitmapFactory.decodeFile(filePath);
                if (bitmap == null) {
                    FileUtil.deleteFile(filePath);
                }
            } catch (final OutOfMemoryError e) {
                Logger.error("Out of memory!");
                System.gc();
                // Unlike loadBitmap, out of memory here is rethrown as AppException 70000.
                throw new AppException(70000);
            }
        }
        return bitmap;
    }

    /**
     * Works like loadBitmap without the memory cache. It samples against the full screen size,
     * keeps the device density, and returns null for a missing or unreadable file.
     */
    final Bitmap decodeScaledBitmap(final String url, final ImageSize imageType) throws AppException {
        Bitmap ret = null;
        final String filePath = resolvePath(url, imageType);
        if (new File(filePath).exists()) {
            final DisplayMetrics dm = ImageUtils.getDisplayMetrics();
            final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            final int width = dm.widthPixels;
            final int height = dm.heightPixels;
            int reqWidth = width;
            int reqHeight = height;
            int reqSize = reqWidth * reqHeight;

            decodeOptions.inJustDecodeBounds = true;
            try {
                BitmapFactory.decodeFile(filePath, decodeOptions);
            } catch (final Exception e) {
                e.printStackTrace();
                return ret;
            }
            final int sampleSize = ImageUtils.calculateInSampleSize(decodeOptions, reqWidth, reqSize);
            // Decode bitmap with inSampleSize set
            try {
                decodeOptions.inJustDecodeBounds = false;
                decodeOptions.inScaled = true;
                decodeOptions.inDensity = dm.densityDpi;
                decodeOptions.inTargetDensity = dm.densityDpi;
                decodeOptions.inSampleSize = sampleSize;
                decodeOptions.inPurgeable = true;
                decodeOptions.inInputShareable = true;
                ret = BitmapFactory.decodeFile(filePath, decodeOptions);
                if (ret == null) {
                    FileUtil.deleteFile(filePath);
                }
            } catch (final OutOfMemoryError e) {
                Logger.error("Out of memory!");
                System.gc();
                throw new AppException(70000);
            } catch (final Exception e) {
                // Any other decode error is logged and null is returned.
                Logger.error(e);
            }
        }
        return ret;
    }

    public static String toGrayKey(final String key) {
        return key + "-gray";
    }

    static boolean isGrayKey(final String key) {
        return key.contains("-gray");
    }

    public static String stripGraySuffix(final String key) {
        // Drops the last five characters, the length of "-gray", whenever the key contains it;
        // "abc-gray" gives "abc".
        return key.contains("-gray") ? key.substring(0, key.length() - 5) : key;
    }

    public final Bitmap loadBitmapForView(final String key, final ImageSize imageType, final ImageView view) {
        // Uses the view's current size, which is 0 before layout, so loadBitmap then falls back to
        // the screen width.
        return loadBitmap(key, imageType, view.getWidth(), view.getHeight());
    }
}
