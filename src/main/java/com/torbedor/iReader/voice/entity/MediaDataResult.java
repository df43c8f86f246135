package com.torbedor.iReader.voice.entity;

import java.util.List;

/**
 * The media data of an album: its chapters.
 */
public class MediaDataResult {
    public int mAlbumId;
    public List<MediaChapterItem> mChapters;
}
