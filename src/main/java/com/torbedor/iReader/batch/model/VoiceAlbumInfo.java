package com.torbedor.iReader.batch.model;

/**
 * 听书专辑信息(服务器书籍信息 JSON)；timeStamp 为本地保存信息的时间
 */
public class VoiceAlbumInfo {
    public String mAuthor;
    public long timeStamp;
}
