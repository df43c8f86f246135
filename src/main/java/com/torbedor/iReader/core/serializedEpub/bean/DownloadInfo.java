/*
 * Serializable description of one chapter download, carried in ReadOrder. ChapDownloadTask reads
 * the book id, chapter id, book name and other fields from it. skipDrm hands token fetching to a
 * batch task.
 */
package com.torbedor.iReader.core.serializedEpub.bean;

import java.io.Serializable;

/**
 * 一个章节的下载信息(服务器订单回复中的 downloadInfo)
 */
public class DownloadInfo implements Serializable {
    private static final long serialVersionUID = -2153862430616520735L;

    public int bookId;
    public int chapterId;
    public String bookName;
    public String bookDisplayName;
    public String downloadUrl;
    public String chapterPreReadUrl;
    /** 书籍类型 */
    public int type;
    /** 计费单位 */
    public int feeUnit;
    /** 跳过章节 token 的获取(由批量 token 任务统一获取) */
    public boolean skipDrm;
}
