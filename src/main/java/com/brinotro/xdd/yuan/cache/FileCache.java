/*
 * Base for disk caches that name each cached file after a hash of its URL. Subclasses supply a
 * subdirectory, an extension and a temp-name pattern. getBaseDir joins the app cache directory
 * with that subdirectory and creates it on each call. The lookup, path and delete methods all
 * resolve hashed names against it.
 */
package com.brinotro.xdd.yuan.cache;

import com.brinotro.xdd.yuan.util.NoteIdUtils;
import com.brinotro.xdd.yuan.util.StoragePaths;

import java.io.File;

public abstract class FileCache {

    /**
     * A null URL gives a null name. findFilePath and deleteFile then catch the
     * NullPointerException that the File constructor throws for a null child.
     */
    protected static String hashName(final String url) {
        return url != null ? NoteIdUtils.md5Hex(url) : null;
    }

    protected abstract String getSubDir();

    protected final String getBaseDir() {
        final String baseDir = StoragePaths.getCacheDir() + getSubDir() + File.separator;
        StoragePaths.ensureDir(baseDir);
        return baseDir;
    }

    protected abstract String getExtension();

    protected abstract String newFileName();

    public final String newTempFilePath() {
        // Temp files share one directory directly under the cache root, not the subclass
        // subdirectory.
        final String tempFileDir = StoragePaths.getCacheDir() + "k_temp_files" + File.separator;
        StoragePaths.ensureDir(tempFileDir);
        return tempFileDir + newFileName();
    }

    /**
     * 获取本机上的文件路径
     *
     */
    public String getFilePath(final String url) {
        // No extension is appended and existence is not checked, unlike newFilePath, which adds
        // getExtension().
        return getBaseDir() + hashName(url);
    }

    public String findFilePath(final String url) {
        String ret = null;
        final String fileName = hashName(url);
        final String targetDir = getBaseDir();
        try {
            File file = new File(targetDir, fileName);
            if (file.exists()) {
                ret = file.getAbsolutePath();
            }
        } catch (NullPointerException e) {
            ret = null;
        }
        return ret;
    }

    /**
     * 外部存储上新文件的路径
     */
    public final String newFilePath(final String url) {
        final StringBuffer sb = new StringBuffer();
        final String fileName = hashName(url);
        final String extDir = StoragePaths.getAppExternalDir();
        if (extDir != null) {
            // The hashed name plus extension is appended straight onto the external directory.
            // Null is returned when no external directory is available.
            sb.append(extDir).append(fileName).append(getExtension());
            return sb.toString();
        }
        return null;
    }

    public final void deleteFile(final String url) {
        final String fileName = hashName(url);
        final String targetDir = getBaseDir();
        try {
            File file = new File(targetDir, fileName);
            if (file.exists()) {
                // Any failure here, including a null URL, is swallowed, so the caller cannot tell
                // whether a file was removed.
                file.delete();
            }
        } catch (NullPointerException e) {
        } catch (Exception e) {
        }
    }

    public final String getCacheDir() {
        return getBaseDir();
    }
}
