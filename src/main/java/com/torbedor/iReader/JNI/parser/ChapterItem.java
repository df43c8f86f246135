package com.torbedor.iReader.JNI.parser;

/**
 * One entry of a book's table of contents as the engine reports it: its id (the 0-based chapter
 * index the reader jumps to), title, level (1 is top level), word count and whether the chapter's
 * content is missing from the book.
 */
public class ChapterItem {
    protected int mId;
    public String mName;
    public int mLevel = 1;
    public int mWordCount;
    public boolean mMissing;

    public ChapterItem(int id, String name, int level) {
        mId = id;
        mName = name;
        mLevel = level;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
