/*
 * Reports the free bytes at a path as available block count times block size from StatFs, or 0
 * when the path is null.
 */
package com.torbedor.iReader.voice.util;

import android.os.StatFs;

public class StorageUtils {
    @SuppressWarnings("deprecation")
    public static long calcFreeCapacity(String dir){

        long fs = 0;
        if(dir != null) {
            StatFs sf = new StatFs(dir);
            long blockSize = sf.getBlockSize();
            long availCount = sf.getAvailableBlocks();
            fs = availCount*blockSize;
        }

        return fs;
    }
}
