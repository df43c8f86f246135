package com.torbedor.iReader.tools;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Where the app keeps its files: the sd card when one is mounted, else the app's own files
 * directory. Paths end with '/'.
 */
public class SDCARD {
    /** The least free space (bytes) to write books and downloads. */
    public static final long MIN_FREE_SPACE = 10L * 1024 * 1024;

    private static volatile String sRootDir;

    /** Chooses the root; with internalOnly, the app's files directory even when a card is there. */
    public static synchronized void init(boolean internalOnly) {
        String root = null;
        if (!internalOnly && hasSdcard()) {
            root = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            Context context = AppContext.get();
            if (context != null) {
                root = context.getFilesDir().getAbsolutePath();
            }
        }
        if (root == null) {
            root = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        sRootDir = root.endsWith("/") ? root : root + "/";
    }

    public static String getStorageDir() {
        if (sRootDir == null) {
            init(false);
        }
        return sRootDir;
    }

    public static String getRootDir() {
        return getStorageDir();
    }

    /** The directory for caches that may be large (audio books): the storage root. */
    public static String getCacheSDCardDir() {
        return getStorageDir();
    }

    /** The sd card's root, whether or not the app keeps its files there. */
    public static String getSDCardDir() {
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath();
        return dir.endsWith("/") ? dir : dir + "/";
    }

    public static boolean hasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean hasSdCard() {
        return hasSdcard();
    }

    /** Free bytes where the app keeps its files. */
    public static long getStorageFreeSpace() {
        try {
            File dir = new File(getStorageDir());
            if (!dir.exists()) {
                dir = Environment.getExternalStorageDirectory();
            }
            StatFs stat = new StatFs(dir.getAbsolutePath());
            return stat.getAvailableBytes();
        } catch (Exception e) {
            LOG.e(e);
            return 0;
        }
    }

    public static boolean hasFreeSpace() {
        return getStorageFreeSpace() > MIN_FREE_SPACE;
    }

    /** Whether an apk of size bytes can be downloaded: a card with room for it and the minimum. */
    public static boolean canDownloadApk(double size) {
        return hasSdcard() && getStorageFreeSpace() > size + MIN_FREE_SPACE;
    }
}
