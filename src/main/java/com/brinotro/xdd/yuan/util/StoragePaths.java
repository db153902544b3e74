/*
 * Works out the app's directories on external storage or, when the card is reported unmounted,
 * under the internal /data/data package path. The mount state and every path string are captured
 * once when the class loads. setSdCardMounted can override the mount flag later, which changes
 * what the getters return. Each getter creates its directory before returning it, and getCacheDir
 * also drops a .nomedia marker there.
 */
package com.brinotro.xdd.yuan.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public final class StoragePaths {
    /**
     * Snapshot taken at class load; it does not follow later mount changes unless setSdCardMounted
     * is called.
     */
    private static boolean sdCardMounted = Environment.getExternalStorageState().equals(
            Environment.MEDIA_MOUNTED);

    private static File externalDir = Environment.getExternalStorageDirectory();

    private static String appExternalDir = Environment.getExternalStorageDirectory()
            .getAbsolutePath()
            + File.separator
            + ".XddYuan"
            + File.separator;

    private static String appDataDir = Environment.getDataDirectory().getAbsolutePath()
            + File.separator + "data"
            + File.separator + "com.brinotro.xdd.yuan"
            + File.separator;

    private static String cameraDir = Environment.getExternalStorageDirectory()
            .getAbsolutePath()
            + File.separator
            + "DCIM"
            + File.separator
            + "Camera"
            + File.separator;

    /**
     * Same path as appDataDir; used as the camera directory when there is no card.
     */
    private static String appDataDirFallback = Environment.getDataDirectory().getAbsolutePath()
            + File.separator + "data"
            + File.separator + "com.brinotro.xdd.yuan"
            + File.separator;

    public static void setSdCardMounted(boolean z) {
        sdCardMounted = z;
    }

    public static boolean isSdCardMounted() {
        return sdCardMounted;
    }

    public static void ensureDir(String dirStr) {
        File dir = new File(dirStr);
        // The mkdirs result is ignored, so callers return a path even if it could not be created
        // or exists as a file.
        if (!dir.isDirectory() || !dir.exists()) {
            dir.mkdirs();
        }
    }

    private static boolean createNoMediaFile(String dirStr) {
        File dir = new File(dirStr);
        if (dir.isDirectory()) {
            String filepath = dirStr + File.separator + ".nomedia";
            File file = new File(filepath);
            try {
                // Returns false when the marker already exists or cannot be created; getCacheDir
                // ignores the result.
                return file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                // don't rethrow
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static String getCacheDir() {
        String dir;
        if (sdCardMounted) {
            dir = appExternalDir;
        } else {
            dir = appDataDir;
        }
        ensureDir(dir);
        createNoMediaFile(dir);
        return dir;
    }

    public static String getCameraDir() {
        String dir;
        if (sdCardMounted) {
            dir = cameraDir;
        } else {
            dir = appDataDirFallback;
        }
        ensureDir(dir);
        return dir;
    }

    public static String getAppExternalDir() {
        File rootDir = null;
        if (sdCardMounted) {
            rootDir = externalDir;
        }
        // Without a mounted card there is no fallback and null is returned.
        if (rootDir != null) {
            String dir = rootDir.toString() + File.separator + "XddApp" + File.separator;
            ensureDir(dir);
            return dir;
        }
        return null;
    }
}
