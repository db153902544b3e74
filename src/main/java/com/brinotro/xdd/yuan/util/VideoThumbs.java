/*
 * Pulls a single frame out of a video file through android.media.MediaMetadataRetriever, reached
 * by reflection, and uses it either to return a thumbnail, optionally cached, or to measure the
 * video's pixel size. insertVideoIntoGallery separately registers a video file in the external
 * MediaStore video table.
 */
package com.brinotro.xdd.yuan.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.cache.ImageFileCache;
import com.brinotro.xdd.yuan.api.ImageRequest.ImageSize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 取得视频缩略图。
 */
public final class VideoThumbs {

    public static final class VideoSize {
        public int width = 0;
        public int height = 0;
    }

    /**
     * The size is taken from the decoded frame's bitmap, which is recycled at once; null means no
     * frame could be read.
     */
    public static VideoSize getVideoSize(String videoPath) {
        Bitmap bitmap = createVideoThumbnail(videoPath, false);
        if (bitmap != null) {
            VideoSize videoSize = new VideoSize();
            videoSize.height = bitmap.getHeight();
            videoSize.width = bitmap.getWidth();
            bitmap.recycle();
            return videoSize;
        }
        return null;
    }

    /**
     * 通过反射使用 MediaMetadataRetriever 取得视频缩略图。
     */
    public static Bitmap createVideoThumbnail(String videoPath, boolean saveThumb) {
        Class<?> clazz = null;
        Object instance = null;
        Method release = null;
        Bitmap thumbnail = null;
        // Any reflection or retriever failure is only printed and leaves thumbnail null; failures
        // thrown inside setDataSource or getFrameAtTime arrive wrapped in
        // InvocationTargetException.
        try {
            clazz = Class.forName("android.media.MediaMetadataRetriever");
            instance = clazz.newInstance();

            Method method = clazz.getDeclaredMethod("setDataSource", String.class);
            method.invoke(instance, videoPath);
            // The no-argument getFrameAtTime lets the retriever choose which frame to return.
            method = clazz.getDeclaredMethod("getFrameAtTime");
            thumbnail = (Bitmap) method.invoke(instance);
            release = clazz.getDeclaredMethod("release");
        }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        catch (SecurityException e) {
            e.printStackTrace();
        }
        catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        catch (InstantiationException e) {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        finally {
            // 只有全部步骤成功时才释放；释放出错时忽略
            try {
                if (release != null) {
                    release.invoke(instance);
                }
            }
            catch (RuntimeException e) {
            }
            catch (Exception e) {
            }
        }
        // The frame is cached under the video path at MEDIUM size; a failing save is ignored and
        // the bitmap is still returned.
        if (saveThumb && thumbnail != null) {
            try {
                ImageFileCache.getInstance().saveBitmap(videoPath, ImageSize.MEDIUM, thumbnail);
            }
            catch (Exception e) {
            }
        }
        return thumbnail;
    }

    private static final Uri VIDEO_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

    public static void insertVideoIntoGallery(String videoPath) {
        if (videoPath == null) {
            return;
        }
        // Capacity 3 matches the three columns put below.
        ContentValues values = new ContentValues(3);
        ContentResolver cr = XddApp.appContext.getContentResolver();
        long time = System.currentTimeMillis();
        // The same millisecond timestamp serves as both title and date taken, and the Uri returned
        // by the insert is not used.
        values.put(MediaStore.Video.Media.TITLE, Long.valueOf(time));
        values.put(MediaStore.Video.Media.DATE_TAKEN, Long.valueOf(time));
        values.put(MediaStore.MediaColumns.DATA, videoPath);
        cr.insert(VIDEO_URI, values);
    }
}
