/*
 * Stores one JSON string per key in a disk LRU cache that all instances share. The cache is opened
 * lazily under a class lock, in a .proto folder under the app cache directory. Each stored value
 * is the content's hashCode, a separator, then the content, so load can detect a damaged entry and
 * remove it. If the cache could not be opened, exists and delete return false, load returns null
 * and save returns false.
 */
package com.torbedor.net;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.DiskLruCache;
import com.torbedor.iReader.tools.SDCARD;

import java.io.File;

/**
 * 用于缓存用户JSON数据进行读取/保存的文件
 */
public class JSONCacheFile implements ICacheFile {

    /**
     * 文件源
     */
    private static DiskLruCache mDiskLruCache = null;

    /**
     * 该文件存储的json内容的hashcode
     */
    private long mContentHashCode = 0;

    /**
     * Decimal String of the given name's hashCode, used as the disk cache key.
     */
    private String mFilekey = null;

    private final String CONTENT_DEVIDE = "##_#_##";

    // 设置缓存最大容量
    private final long CACHE_MAX_SIZE = 30 * 1024 * 1024;

    // 内部缓存版本号
    private final int CACHE_APP_VERSION = 6000;

    public JSONCacheFile(String fileName) {
        mFilekey = String.valueOf(fileName.hashCode());
        createCacheDir();
    }


    private void createCacheDir() {
        try {
            synchronized (JSONCacheFile.class) {
                if (mDiskLruCache == null) {
                    File cacheDir = getDiskCacheDir(APP.getAppContext(), ".proto");
                    if (!cacheDir.exists()) {
                        cacheDir.mkdirs();
                    }
                    // Opens with version 6000 and one value per entry; the size limit works out to
                    // 30 * 1024 * 1024 = 31457280 bytes.
                    mDiskLruCache = DiskLruCache.open(cacheDir, CACHE_APP_VERSION, 1, CACHE_MAX_SIZE);
                }
            }
        } catch (Throwable e) {
            if (e != null) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Uses internal cache storage when external storage is not mounted and is removable. Otherwise
     * it uses the external cache directory, falling back to internal storage when that is null, or
     * to a path under the storage root if the lookup throws.
     */
    public File getDiskCacheDir(Context context, String uniqueName) {
        // Check if media is mounted or storage is built-in, if so, try and use
        // external cache dir. 
        // otherwise use internal cache dir 
        File cacheDir;
        if (!Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())
                && Environment.isExternalStorageRemovable()) {
            cacheDir = context.getCacheDir();
        } else {
            try {
                cacheDir = context.getExternalCacheDir();
                if (cacheDir == null) {
                    cacheDir = context.getCacheDir();
                }
            } catch (Throwable e) {
                cacheDir = new File(SDCARD.getStorageDir() + "Android/data/" + context.getPackageName() + "/cache/");
            }
        }
        return new File(cacheDir, uniqueName);
    }

    @Override
    public String load() {
        // Returns null when no entry exists and an empty string when the entry lacks the
        // separator. It also returns null after removing an entry whose stored hash differs from
        // the content's hash.
        String strJson = null;
        if (!exists()) {
            return strJson;
        } else {
            strJson = "";
        }
        try {
            DiskLruCache.Snapshot snapShot = mDiskLruCache.get(mFilekey);
            if (snapShot != null) {
                String data = snapShot.getString(0);
                String[] arrs = data.split(CONTENT_DEVIDE);
                if (arrs == null || arrs.length < 2) {
                    return strJson;
                }
                mContentHashCode = Integer.parseInt(arrs[0]);
                strJson = arrs[1];
                // A stored hash of 0 skips the comparison.
                if (mContentHashCode != 0 && mContentHashCode != strJson.hashCode()) {
                    mDiskLruCache.remove(mFilekey);
                    strJson = null;
                }
            }
        } catch (Throwable e) {
            if (e != null) {
                e.printStackTrace();
            }
            // Any read or parse failure, such as a non-numeric hash, removes the entry, so later
            // loads report no entry.
            delete();
        }
        return strJson;
    }

    @Override
    public boolean save(String content) {
        boolean ret = false;
        if (mDiskLruCache == null || TextUtils.isEmpty(content)) {
            return ret;
        }
        try {
            DiskLruCache.Editor editor = mDiskLruCache.edit(mFilekey);
            // 文件名相等时，内部会有保护,此处也保护一次
            if (editor != null) {
                // Example: content {} has hashCode 123 * 31 + 125 = 3938, so the stored value is
                // 3938, the separator, then {}.
                editor.set(0, String.valueOf(content.hashCode()) + CONTENT_DEVIDE + content);
                editor.commit();
                mDiskLruCache.flush();
            }
        } catch (Throwable e) {
            if (e != null) {
                e.printStackTrace();
            }
        } finally {
            close();
        }
        ret = true;
        return ret;
    }

    @Override
    public boolean exists() {
        boolean ret = false;
        // Counts an entry as present whenever the cache returns a snapshot for the key; errors
        // count as absent.
        if (mDiskLruCache == null) return ret;
        try {
            DiskLruCache.Snapshot snapshot = mDiskLruCache.get(mFilekey);
            ret = (snapshot == null) ? false : true;
        } catch (Throwable e) {
            if (e != null) {
                e.printStackTrace();
            }
            ret = false;
        }
        return ret;
    }

    @Override
    public void close() {
    }

    @Override
    public long getLastModifyTime() {
        // Returns 0 when the cache was never opened.
        long ret = 0;
        if (mDiskLruCache != null) {
            ret = mDiskLruCache.getCacheTime(mFilekey);
        }
        return ret;
    }

    @Override
    public boolean delete() {
        if (mDiskLruCache != null) {
            try {
                return mDiskLruCache.remove(mFilekey);
            } catch (Throwable e) {
                if (e != null) {
                    e.printStackTrace();
                }

            }
        }
        return false;
    }
}
