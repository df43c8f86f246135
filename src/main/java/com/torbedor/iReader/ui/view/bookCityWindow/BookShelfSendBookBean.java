/*
 * Data holder for a bookshelf gift entry: an id, a title, a description and a list of BookItem
 * values.
 */
package com.torbedor.iReader.ui.view.bookCityWindow;

import java.util.ArrayList;

/**
 * 书架赠书
 */
public class BookShelfSendBookBean {
    public ArrayList<BookItem> mBookItems;
    public String mId;
    public String mTitle;
    public String mDesc;

    /**
     * One gifted book, given as cover, name, id and action strings.
     */
    static class BookItem{
        public String mBookCover;
        public String mBookName;
        public String mBookId;
        public String mAction;
    }
}
