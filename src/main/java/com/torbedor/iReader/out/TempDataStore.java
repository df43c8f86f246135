/*
 * Keeps string values as UTF-8 bytes in files named after each key with an .sptmp suffix, inside
 * the PATH temporary data directory, through a lazily created singleton. Writing and clearing both
 * go through FILE.writeFile. Clearing writes an empty byte array to the path rather than deleting
 * the file. Reading returns FILE.read of that path.
 */
package com.torbedor.iReader.out;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;

import java.io.File;
import java.io.UnsupportedEncodingException;

/**
 * 临时数据文件辅助类
 *
 * 数据以 utf-8 直接写入临时数据目录下的 .sptmp 文件
 */
public class TempDataStore {

    private static TempDataStore instance = null;

    /** 临时数据文件后缀 */
    private static final String TMP_SUFFIX = "sptmp";

    private TempDataStore() {
    }

    public static TempDataStore getInstance() {
        if (instance == null) {
            synchronized (TempDataStore.class) {
                instance = new TempDataStore();
            }
        }
        return instance;
    }

    /** 获取临时文件路径 */
    private String getTmpFilePath(String fileName) {
        // Example: key "abc" maps to the temp data directory plus separator plus "abc.sptmp".
        return PATH.getTmpDataDir() + File.separator + fileName + "." + TMP_SUFFIX;
    }

    /** 写普通临时数据 */
    public void writeTmpData(String key, String value) {
        String str = value;
        String path = getTmpFilePath(key);
        try {
            // A null value throws NullPointerException from getBytes, which this catch does not
            // handle.
            FILE.writeFile(str.getBytes("utf-8"), path);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /** 清空临时数据 */
    public void clearTmpData(String key) {
        String str = "";
        String path = getTmpFilePath(key);
        try {
            FILE.writeFile(str.getBytes("utf-8"), path);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /** 读取普通临时数据 */
    public String readTmpData(String key) {
        String path = getTmpFilePath(key);
        return FILE.read(path);
    }
}
