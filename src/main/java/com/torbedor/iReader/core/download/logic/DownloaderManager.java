/*
 * Gives callers download-related helpers for a module type. Each call wraps the shared path or
 * file-manager object from FileManagerHelper.
 */
package com.torbedor.iReader.core.download.logic;

import com.torbedor.iReader.voice.entity.AlbumAssetBean;

/**
 * 按模块类型（有声书、专辑）取下载相关的存取：章节的播放任务文件、专辑的购买凭证
 */
public class DownloaderManager {

    private static final DownloaderManager sInstance = new DownloaderManager();

    public static DownloaderManager getInstance() {
        return sInstance;
    }

    public ChapterDownloader getChapterDownloader(int type) {
        // A new wrapper is built on each call. FileManagerHelper returns the same cached path
        // object whatever the type.
        return new ChapterDownloader(FileManagerHelper.instance().createPath(type));
    }

    public AlbumDownloader getAlbumDownloader(int type) {
        return new AlbumDownloader(FileManagerHelper.instance().createFileManager(type));
    }

    public static class ChapterDownloader {
        private final IStoragePath mPath;

        ChapterDownloader(IStoragePath path) {
            mPath = path;
        }

        /**
         * 书的播放任务（当前章节）存放的文件
         */
        public String getFilePath(String bookId) {
            // Delegates to the storage path. The result depends only on the book id.
            return mPath.getPlayTaskPath(bookId);
        }
    }

    public static class AlbumDownloader {
        private final IFileManager mFileManager;

        AlbumDownloader(IFileManager fileManager) {
            mFileManager = fileManager;
        }

        /**
         * 保存章节的购买凭证
         */
        public void saveAsset(AlbumAssetBean bean) {
            // Stores the purchase record through the shared file manager. The type given to
            // getAlbumDownloader does not change which store is used.
            mFileManager.saveOrderInfo(bean);
        }
    }
}
