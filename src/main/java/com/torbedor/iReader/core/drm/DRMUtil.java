/*
 * Builds file paths for DRM license files, either per whole book or per chapter of a serialized
 * EPUB.
 */
package com.torbedor.iReader.core.drm;

import com.torbedor.iReader.app.PATH;

import java.io.File;

/**
 * DRM 授权文件的路径
 */
public class DRMUtil {
    private static final String DRM_DIR = "drm";

    /**
     * 连载epub章节的授权文件
     */
    public static String getSerializedEpubDrmPath(int bookId, int chapterId) {
        // For chapter 12, this is the book's serialized EPUB directory string followed by "drm",
        // the separator and "c-12.drm".
        return getSerializedEpubDrmDir(bookId) + "c-" + chapterId + ".drm";
    }

    /**
     * 连载epub章节的扩展授权文件，同一本书的章节都在同一目录
     */
    public static String getSerializedEpubDrmExpandPath(int bookId, int chapterId) {
        // Differs from the path above only in the ".drmx" extension, so both files of a chapter
        // sit side by side.
        return getSerializedEpubDrmDir(bookId) + "c-" + chapterId + ".drmx";
    }

    /**
     * 整本书的授权文件
     */
    public static String getDRMTokenDownloadPath(int bookId) {
        // Named only by book id, so book 1001 uses "1001.drm" in the DRM directory.
        return PATH.getDRMDir() + bookId + ".drm";
    }

    /**
     * 整本书的扩展授权文件
     */
    public static String getDRMExpandDownloadPath(int bookId) {
        return PATH.getDRMDir() + bookId + ".drmx";
    }

    private static String getSerializedEpubDrmDir(int bookId) {
        return PATH.getSerializedEpubBookDir(bookId) + DRM_DIR + File.separator;
    }
}
