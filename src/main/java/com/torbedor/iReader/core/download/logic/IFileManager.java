/*
 * Queries and updates a module's downloaded files, purchase records and book-info timestamps.
 * Chapters are addressed by book id plus chapter id.
 */
package com.torbedor.iReader.core.download.logic;

import com.torbedor.iReader.voice.entity.AlbumAssetBean;

import java.util.List;

/**
 * 一个模块(如听书)已下载文件的管理: 是否已下载、删除、购买凭证与书籍信息时间戳
 */
public interface IFileManager {

    boolean isDownloaded(int bid, int cid) throws Exception;

    List<Integer> checkListDownloaded(int bid, List<Integer> chapterIds);

    void deleteBook(String id);

    void deleteChapter(String bookId, int cid);

    AlbumAssetBean getOrderInfo(int bid, int cid);

    void saveOrderInfo(AlbumAssetBean alb);

    /**
     * The result is reported through the listener's onTimeStampUpdated or onTimeStampUpdateFailed.
     */
    void updateBookTimeStamp(String albumId, BatchDownloaderManager.IBookTimeStampUpdateListener listener);
}
