/*
 * Resolves and creates the app's external storage folders for video caching. init must run with a
 * Context before getAdVideoDir or getAdVideoInfoFile, because those read the stored cache folder,
 * and getAdVideoDir returns null until init has run. The external storage state is kept in a
 * static three-state flag that hasSdcard fills on first use.
 */
package com.torbedor.video.util;

import android.content.Context;
import android.os.Environment;

import com.torbedor.iReader.tools.MD5;

@SuppressWarnings("deprecation")
public class Path {
	private static java.io.File mCacheDir;
    private static java.io.File mFilesDir;
    
    /**
     * -1 means not yet checked, 0 means not mounted and 1 means mounted.
     */
    private static int isHasSdcard = -1;
    
    public static boolean hasSdcard() {
        return hasSdcard(true);
    }
    
    public static boolean hasSdcard(boolean pIsGetCache) {
        boolean isHasSdcard = true;
        
        // With caching, the storage state is queried only while the flag is still -1, and
        // afterwards the stored 0 or 1 answers without a new query. Passing false always queries
        // and refreshes the flag.
        if(pIsGetCache) {
            if(Path.isHasSdcard <= 0) {
                if (Path.isHasSdcard == -1) {
                    String status = Environment.getExternalStorageState();
                    
                    if (status.equals(Environment.MEDIA_MOUNTED)) {
                        Path.isHasSdcard = 1;
                    } else {
                        isHasSdcard = false;
                        
                        Path.isHasSdcard = 0;
                    }
                } else {
                    isHasSdcard = false;
                }
            }
        } else {
            String status = Environment.getExternalStorageState();
            
            if (status.equals(Environment.MEDIA_MOUNTED)) {
                Path.isHasSdcard = 1;
            } else {
                isHasSdcard = false;
                
                Path.isHasSdcard = 0;
            }
        }
        
        return isHasSdcard;
    }
    
    private static String getSDCardDir() {
        
        // Without mounted storage this returns just "/", so fallback folders built from it start
        // at the filesystem root.
        String mSDCardDir = "";
        
        if (hasSdcard()) {
            mSDCardDir = Environment.getExternalStorageDirectory().toString();
        }
        
        return mSDCardDir + "/";
    }
    
    public static void init(Context pContext) {
        mCacheDir = getCacheDir(pContext);
    	mFilesDir = getFilesDir(pContext);
    }
    
    private static java.io.File getCacheDir(Context pContext) {
        java.io.File cacheDir = null;
        
        if (pContext != null) {
            java.io.File rootCacheDir = pContext.getExternalCacheDir();
            if (rootCacheDir == null) {
                // Get rootCacheDir failed; Use deprecated API
                rootCacheDir = new java.io.File(getSDCardDir() + "Android/data/" + pContext.getPackageName() + "/cache/");
            }
            // For example, package a.b with storage at /sdcard and no external cache dir gives
            // /sdcard/Android/data/a.b/cache/.ad.
            cacheDir = new java.io.File(rootCacheDir, ".ad");
            if (!cacheDir.exists()) {
            	cacheDir.mkdirs();
            }
        }
        
        return cacheDir;
    }

    private static java.io.File getFilesDir(Context pContext) {
		java.io.File filesDir = null;

		if (pContext != null) {
			java.io.File rootFilesDir = pContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
			if (rootFilesDir == null) {
				rootFilesDir = new java.io.File(getSDCardDir() + "Android/data/" + pContext.getPackageName() + "/files/Download/");
			}
			if (rootFilesDir != null) {
				filesDir = new java.io.File(rootFilesDir, ".zyad");
				if (!filesDir.exists()) {
					filesDir.mkdirs();
				}
			}
		}

		return filesDir;
	}
    
    /**
	 * 视频缓存目录
	 */
	public static java.io.File getAdVideoDir() {
		java.io.File dir = null;
		// Returns null when init has not run or the cache folder has since disappeared; otherwise
		// the .v subfolder is created on demand.
		if (mCacheDir != null && mCacheDir.exists()) {
			dir = new java.io.File(mCacheDir, ".v");
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
		return dir;
	}
	
	/**
	 * 获取地址对应的视频下载信息文件
	 */
	public static java.io.File getAdVideoInfoFile(String pVideoUrl) {
		// The file name is MD5.getMD5 of the URL followed by "_info", so each URL maps to one info
		// file.
		String encrypt = MD5.getMD5(pVideoUrl);
		encrypt = encrypt + "_info";
		// When getAdVideoDir returns null, the File(File, String) constructor treats the name as a
		// relative path.
		return new java.io.File(Path.getAdVideoDir(), encrypt);
	}
}
