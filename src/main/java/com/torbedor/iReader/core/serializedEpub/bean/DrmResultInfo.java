/*
 * Plain holder filled once through its constructor with a token failure's code, message, book,
 * chapter, message type and status. The fields stay public and mutable afterwards.
 */
package com.torbedor.iReader.core.serializedEpub.bean;

/**
 * 获取 DRM token 失败时的结果: 错误码与说明、书籍与章节、消息类型、状态
 */
public class DrmResultInfo {

    public int code;
    public String msg;
    public int bookId;
    public int chapterId;
    public int msgType;
    public int mStatus;

    public DrmResultInfo(int code, String msg, int bookId, int chapterId, int msgType, int status) {
        this.code = code;
        this.msg = msg;
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.msgType = msgType;
        this.mStatus = status;
    }
}
