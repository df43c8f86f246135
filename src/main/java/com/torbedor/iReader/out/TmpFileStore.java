/*
 * Keeps string content in one temporary file per key under the app's temp data directory. Content
 * is written as UTF-8 bytes. clear writes empty content rather than deleting the file. The
 * instance is created lazily with double-checked locking on a volatile field.
 */
package com.torbedor.iReader.out;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;

import java.io.File;
import java.io.UnsupportedEncodingException;

public class TmpFileStore {
    private static final String TMP_SUFFIX = "sptmp";

    private static volatile TmpFileStore instance;

    private TmpFileStore() {}

    public static TmpFileStore getInstance() {
        if (instance == null) {
            synchronized (TmpFileStore.class) {
                if (instance == null) {
                    instance = new TmpFileStore();
                }
            }
        }
        return instance;
    }

    private String getTmpFilePath(String key){
        // The key is used as given, so key "shelf" maps to the temp dir plus "/shelf.sptmp", and a
        // key containing a separator points into a subdirectory.
        return PATH.getTmpDataDir() + File.separator + key + "." + TMP_SUFFIX;
    }

    /**
     * 保存文件
     */
    public void save(String key, String content) {
        String path = getTmpFilePath(key);
        try {
            FILE.writeFile(content.getBytes("utf-8"), path);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 清空文件
     */
    public void clear(String key) {
        String path = getTmpFilePath(key);
        try {
            FILE.writeFile("".getBytes("utf-8"), path);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取文件内容
     *
     * @return 内容
     */
    public String read(String key) {
        String path = getTmpFilePath(key);
        return FILE.read(path);
    }
}
