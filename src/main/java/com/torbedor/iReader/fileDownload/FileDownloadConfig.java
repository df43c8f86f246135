/*
 * Builds the absolute paths for downloaded files under the market directory and for unpacked skins
 * under the skin directory. Each path is plain string concatenation of a root and a name.
 */
package com.torbedor.iReader.fileDownload;

import com.torbedor.iReader.app.PATH;

import java.io.File;

/**
 * 下载文件的保存位置
 */
public class FileDownloadConfig
{
    /**
     * Evaluated once when the class loads, so every call reuses this value.
     */
    public static final String DOWNLOAD_ROOT_PATH = PATH.getMarketDir();

    public static String getDownloadFullPath(String fileName)
    {
        // The name is appended unchanged, so a name like "a/b.zip" lands in a subfolder of the
        // root.
        return DOWNLOAD_ROOT_PATH + fileName;
    }

    /**
     * 只取文件名部分，服务器下发的名称不能指向下载目录之外
     */
    public static String getDownloadFullPathFix(String fileName)
    {
        // Example: "../x/skin.zip" becomes DOWNLOAD_ROOT_PATH + "skin.zip".
        return DOWNLOAD_ROOT_PATH + new File(fileName).getName();
    }

    /**
     * 皮肤解压目录
     */
    public static String getSkinUnzipDstPath(String skinName)
    {
        return PATH.getSkinDir() + skinName;
    }
}
