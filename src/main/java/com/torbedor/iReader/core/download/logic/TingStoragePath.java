/*
 * Builds every path for audio-book downloads under one base directory in the SD card cache.
 * Per-chapter media, partial, token and URL files live in files/<book>/, and per-book info,
 * chapter and play-task files live in info/. It also lists downloaded chapter ids and book info
 * files by scanning those directories for their suffixes. The legacy methods give the older info
 * file names.
 */
package com.torbedor.iReader.core.download.logic;

import com.torbedor.iReader.tools.SDCARD;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 有声百科-存储路径管理类
 */
class TingStoragePath implements IStoragePath {

    @Override
    public String getBasePath() {
        return SDCARD.getCacheSDCardDir() + "iReader/ting/";
    }

    @Override
    public String getTokenPath(String bid, int cid) {
        // All four chapter paths share files/<bid>/ and differ only in suffix: for book 42,
        // chapter 5 they are 5.token, 5.online2, 5.abk and 5.abk.tmp.
        return getBasePath() + "files/" + bid + "/" + cid + ".token";
    }

    @Override
    public String getUrlCachePath(String bid, int cid) {
        return getBasePath() + "files/" + bid + "/" + cid + ".online2";
    }

    @Override
    public String getLegacyPlayTaskPath(int bid) {
        // The legacy name ends in .info and takes an int; the current getPlayTaskPath ends in .i
        // and takes a String.
        return getBasePath() + "info" + "/" + bid + "_playtasker.info";

    }

    @Override
    public String getPlayTaskPath(String bookId) {
        return getBasePath() + "info" + "/" + bookId + "_playtasker.i";
    }

    @Override
    public String getResourcePath(String bid, int cid) {
        return getBasePath() + "files/" + bid + "/" + cid + ".abk";
    }

    @Override
    public String getResourceTempPath(String bid, int cid) {
        return getBasePath() + "files/" + bid + "/" + cid + ".abk.tmp";
    }


    /**
     * 根据书籍id获取已下载的资源id列表
     */
    @Override
    public List<Integer> getResourceIdList(String bid) {
        String path = getBasePath() + "files/" + bid;
        List<Integer> downloadedBookIds = new ArrayList<Integer>();
        File file = new File(path);
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            for (File f : children) {
                // Partial .abk.tmp files fail this suffix test, so only finished chapters count; a
                // name such as 5.abk is cut at its last dot and parsed to 5.
                if (f.getName().endsWith(".abk")) {
                    String s = f.getName().substring(0, f.getName().lastIndexOf("."));
                    downloadedBookIds.add(Integer.parseInt(s));
                }
            }
        }

        return downloadedBookIds;
    }

    @Override
    public String getFilesPath() {
        return getBasePath() + "files/";
    }

    @Override
    public String getBookInfoPath(String bookId) {
        // For book 42 this is info/42_bk.a; getBookInfoPathList finds these files by the same
        // _bk.a suffix.
        return getBasePath() + "info" + "/" + bookId + "_bk.a";
    }


    @Override
    @Deprecated
    public String getLegacyBookInfoPath(int bookId) {
        return getBasePath() + "info" + "/" + bookId + "_book.info";
    }

    /**
     * 获取所有的书籍信息文件地址
     */
    @Override
    public List<String> getBookInfoPathList() {
        List<String> bookinfoPathList = new ArrayList<String>();

        String infoPath = getBasePath() + "info" + "/";
        File file = new File(infoPath);
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            for (File f : children) {
                // Returns the full paths of matches; a missing info directory yields an empty
                // list.
                if (f.getName().endsWith("_bk.a")) {
                    bookinfoPathList.add(f.getPath());
                }
            }
        }

        return bookinfoPathList;
    }

    /**
     * 获取所有旧版的书籍信息文件地址
     */
    @Override
    @Deprecated
    public List<String> getLegacyBookInfoPathList() {
        List<String> bookinfoPathList = new ArrayList<String>();

        String infoPath = getBasePath() + "info" + "/";
        File file = new File(infoPath);
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            for (File f : children) {
                // Only the older _book.info names match, so current _bk.a files are never listed
                // here.
                if (f.getName().endsWith("_book.info")) {
                    bookinfoPathList.add(f.getPath());
                }
            }
        }

        return bookinfoPathList;
    }

    @Override
    public String getChaptersInfoPath(String bookId) {
        return getBasePath() + "info" + "/" + bookId + "_cp.a";
    }

    @Override
    @Deprecated
    public String getLegacyChaptersInfoPath(int bookId) {
        return getBasePath() + "info" + "/" + bookId + "_chapters.info";
    }

    @Override
    @Deprecated
    public String getLegacyDownloadListPath() {
        return getBasePath() + "downlist" + ".info";
    }

}
