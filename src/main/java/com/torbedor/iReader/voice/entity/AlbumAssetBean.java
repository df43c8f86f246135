package com.torbedor.iReader.voice.entity;

/**
 * Play right (token) of one audio of an album, as saved by the album downloader.
 */
public class AlbumAssetBean {
    public int mAlbumId;
    public int mAudioId;
    public String mToken;
    public String mTokenType;
    public int mQuality;
    public String mVipCode;
    /** Address of the audio file (kept beside the token by TingFileManager). */
    public String mUrl;
}
