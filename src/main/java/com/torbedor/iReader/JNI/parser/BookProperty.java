package com.torbedor.iReader.JNI.parser;

/**
 * What the engine read from a book's own metadata (getBookProperty, getBookInfo): id, name,
 * author and type, the rights the book grants (read aloud, traditional/simplified conversion),
 * whether it is a fine-typeset book and whether it came from an EBK3 book.
 */
public class BookProperty {
    public int mBookId;
    public String mBookName;
    public String mBookAuthor;
    public int mBookType;
    public boolean mCanTextToSpeach = true;
    public boolean mCanFanjianConversion = true;
    public boolean isFineBookNotFromEbk;
    public boolean mIsFromEBK3Book;

    public int getBookId() {
        return mBookId;
    }

    public String getBookName() {
        return mBookName;
    }

    public String getBookAuthor() {
        return mBookAuthor;
    }

    public int getBookType() {
        return mBookType;
    }

    public boolean canTextToSpeach() {
        return mCanTextToSpeach;
    }

    public boolean canFanjianConversion() {
        return mCanFanjianConversion;
    }
}
