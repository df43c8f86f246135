/*
 * Static helpers for serialized books. Task keys combine ChapPackDownloadTask.TASK_KEY_PREFIX, the
 * book id and the action. openBook converts 1-based chapter ids for OpenBook, and the file checks
 * look in the directories PATH gives for a book id. tryOpenExitEpub combines these, opening a book
 * only when both its header file and the chapter are on disk.
 */
package com.torbedor.iReader.core.serializedEpub;

import com.torbedor.iReader.Entrance.OpenBook;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.core.serializedEpub.task.ChapPackDownloadTask;
import com.torbedor.iReader.tools.FILE;

import java.io.File;

/**
 * 连载书籍(zyepub)的辅助方法: 章节包任务键、打开书籍、章节与资源文件检查
 */
public final class SerializedEpubUtils {

    private SerializedEpubUtils() {
    }

    /**
     * One key per book and action, e.g. bookId "88" with action 2 gives the prefix followed by
     * "88_2".
     */
    public static String getPackDownloadTaskKey(String bookId, int action) {
        return ChapPackDownloadTask.TASK_KEY_PREFIX + bookId + "_" + action;
    }

    public static String getPackDownloadPurchasedTaskKey(String bookId) {
        return getPackDownloadTaskKey(bookId, ChapPackDownloadTask.DOWNLOAD_FROM_PURCHASED);
    }

    public static String getPackDownloadReaderTaskKey(String bookId) {
        return getPackDownloadTaskKey(bookId, ChapPackDownloadTask.DOWNLOAD_FROM_READER);
    }

    public static String getPackDownloadFastTaskKey(String bookId) {
        return getPackDownloadTaskKey(bookId, ChapPackDownloadTask.DOWNLOAD_FROM_FAST_DOWNLOAD);
    }

    /**
     * Opens the book at chapter chapId; chapter ids count from 1, the reader's chapter index from 0.
     */
    public static void openBook(String bookPathName, int chapId, boolean onlineEPUB) {
        // Chapter 1 maps to index 0, and ids of 0 or below are clamped to 0.
        OpenBook.openBook(bookPathName, Math.max(chapId - 1, 0), onlineEPUB, false, false);
    }

    public static void openBook(String bookPathName, int bookId, int chapId, boolean onlineEPUB) {
        // Same conversion, with the book id also passed to OpenBook.
        OpenBook.openBook(bookPathName, bookId, Math.max(chapId - 1, 0), onlineEPUB, false, false);
    }

    /**
     * 书籍目录下是否已有章节文件
     */
    public static boolean isChapFileExit(int bookId) {
        // listFiles returns null for a missing or unreadable directory, which counts as no chapter
        // file. Only regular files named c-*.zycp count.
        File[] files = new File(PATH.getSerializedEpubBookDir(bookId)).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().startsWith("c-") && file.getName().endsWith(".zycp")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 书籍的公共资源目录是否有内容
     */
    public static boolean havePubRes(int bookId) {
        // A missing directory and an empty one both give false.
        String[] names = new File(PATH.getSerializedEpubBookResDir(bookId)).list();
        return names != null && names.length > 0;
    }

    /**
     * 书籍头文件与该章都已在本地时直接打开。只对等待打开书籍的请求(action -1 请求单章、3 网页下载)打开，
     * 其余(后台、阅读页内、加入书架)返回 false 继续下载。
     */
    public static boolean tryOpenExitEpub(int action, int chapId, String bookName, int bookId) {
        if (action != -1 && action != ChapPackDownloadTask.DOWNLOAD_FROM_WEB) {
            return false;
        }
        // A name that cannot be resolved leaves nothing local to check, so the caller keeps
        // downloading.
        String realName = PATH.getRealSerializedepubBookName(bookName);
        if (realName == null) {
            return false;
        }
        String bookPathName = PATH.getSerializedEpubBookDir(bookId) + realName;
        // Both the header and this chapter's file must exist; the header alone is not enough to
        // open at chapId.
        if (FILE.isExist(bookPathName) && FILE.isExist(PATH.getSerializedEpubChapPathName(bookId, chapId))) {
            openBook(bookPathName, bookId, chapId, false);
            return true;
        }
        return false;
    }
}
