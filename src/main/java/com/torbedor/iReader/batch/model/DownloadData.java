/*
 * Contract for one selectable chapter row. DownloadDataManager reads and writes its checked state,
 * purchased flag and download status, and matches rows by book id and chapter id.
 */
package com.torbedor.iReader.batch.model;

import java.io.Serializable;

/**
 * 选集页里可勾选的章节: 勾选状态（0 未选，1 已选，2 已下载或已在下载队列，不可选）、是否已购买
 */
public interface DownloadData extends Serializable {

    int getCheckedStatus();

    void setCheckedStatus(int status);

    /** 已购买（或免费）的章节 */
    boolean isAsset();

    void setAsset(boolean asset);

    /** DownloadStatus 之一 */
    int getStatus();

    void setStatus(int status);

    int getBookId();

    String getBookName();

    int getChapterId();

    String getChapterName();

    /** 书的请求类型 */
    int getType();
}
