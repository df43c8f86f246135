/*
 * Maps book and chapter ids to the files one module keeps on disk.
 */
package com.torbedor.iReader.core.download.logic;

import java.util.List;

/**
 * 一个模块(如听书)下载文件的存放位置: 资源、token、地址缓存、播放任务与书籍信息
 */
public interface IStoragePath {

    String getBasePath();

    String getTokenPath(String bid, int cid);

    String getUrlCachePath(String bid, int cid);

    String getLegacyPlayTaskPath(int bid);

    String getPlayTaskPath(String bookId);

    String getResourcePath(String bid, int cid);

    /**
     * BatchDownloaderManager writes to this path while downloading, then renames it to
     * getResourcePath. The two paths must be different files.
     */
    String getResourceTempPath(String bid, int cid);

    List<Integer> getResourceIdList(String bid);

    String getFilesPath();

    String getBookInfoPath(String bookId);

    List<String> getBookInfoPathList();

    String getChaptersInfoPath(String bookId);

    /**
     * The Legacy variants take an int book id, while the current ones take a String.
     */
    @Deprecated
    String getLegacyBookInfoPath(int bookId);

    @Deprecated
    List<String> getLegacyBookInfoPathList();

    @Deprecated
    String getLegacyChaptersInfoPath(int bookId);

    @Deprecated
    String getLegacyDownloadListPath();
}
