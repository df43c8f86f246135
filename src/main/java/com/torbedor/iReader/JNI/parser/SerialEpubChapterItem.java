package com.torbedor.iReader.JNI.parser;

/**
 * Catalog entry of an online (serialized EPUB) book, whose chapters come as separate files: the
 * chapter index, its edit version, whether it was deleted, and its files with their word counts
 * and sizes, each joined with ';'.
 */
public class SerialEpubChapterItem extends ChapterItem {
    public String mChapFiles;
    public String mChapWords;
    public String mChapSizes;
    private int mChapIndex;
    private int mEditVersion;
    private boolean mDeleted;

    public SerialEpubChapterItem(int id, String name, int level, int chapIndex, int editVersion, boolean deleted) {
        super(id, name, level);
        mChapIndex = chapIndex;
        mEditVersion = editVersion;
        mDeleted = deleted;
    }

    public int getChapIndex() {
        return mChapIndex;
    }

    public int getEditVersion() {
        return mEditVersion;
    }

    public boolean isDeleted() {
        return mDeleted;
    }
}
