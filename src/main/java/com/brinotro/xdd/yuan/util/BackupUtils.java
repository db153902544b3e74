/*
 * Copies the app's private data directory to a timestamped folder on external storage, copies a
 * fixed folder there back into it, and reports whether marker files sit in the cache directory.
 * init must run first with a Context, because both copy methods build their paths from dataDir and
 * exportDir, which stay null until then.
 */
package com.brinotro.xdd.yuan.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class BackupUtils {

    public static String dataDir;

    private static String exportDir;

    /**
     * Set by the first init call, so later calls keep the paths computed the first time.
     */
    private static boolean initialized = false;

    public static void init(Context context) {
        if (!initialized) {
            dataDir = (Environment.getDataDirectory().getAbsolutePath() + File.separator + "data"
                    + File.separator + context.getPackageName() + File.separator);
            exportDir = (Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + "XddDataExported" + File.separator);

            initialized = true;
        }
    }

    public static boolean exportData() {
        Calendar cal = Calendar.getInstance();
        // The pattern yields 14 digits down to the second, so exports made in different seconds
        // get different folder names.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String dir = exportDir + "_" + sdf.format(cal.getTime());

        return FileUtil.copyPath(dir, dataDir);
    }

    public static boolean importData() {
        String origDir = exportDir + File.separator + "exported000";

        File f = new File(origDir);

        // Returns false without copying when the import folder is missing or is a plain file.
        if (!f.exists() || !f.isDirectory()) {
            new StringBuilder().append("Cannot import because ").append(origDir).append(
                    " + is not a directory or it does not exist.");
            return false;
        }

        return FileUtil.copyPath(dataDir, origDir);
    }
    
    public static boolean hasExportableFlag() {
    	boolean ret = false;
    	
    	String cacheDir = StoragePaths.getCacheDir();
		File file = new File(cacheDir + "exportable");
		// Only the file's presence counts; its contents are never read.
		if (file.exists()) {
			ret = true;
		}
    	
    	return ret;
    }
    
    public static boolean hasImportableFlag() {
    	boolean ret = false;
    	
    	String cacheDir = StoragePaths.getCacheDir();
		File file = new File(cacheDir + "importable");
		if (file.exists()) {
			ret = true;
		}
    	
    	return ret;
    }
}
