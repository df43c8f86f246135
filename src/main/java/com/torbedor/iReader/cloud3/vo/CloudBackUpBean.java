package com.torbedor.iReader.cloud3.vo;

import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;

import java.util.ArrayList;

/**
 * What a note backup sends: per book (Book) its base record and the bookmarks, highlights and
 * percent ideas to keep, with the keys deleted since the last backup.
 */
public class CloudBackUpBean {
    public ArrayList<Book> books = new ArrayList<>();

    public static class Book {
        public final BookItem bookItem;
        public ArrayList<BookMark> bookMarks;
        public ArrayList<BookHighLight> notes;
        public ArrayList<PercentIdeaBean> scaleNotes;
        public ArrayList<String> deleteList;

        public Book(BookItem bookItem) {
            this.bookItem = bookItem;
        }

        public void setBookMarks(ArrayList<BookMark> bookMarks) {
            this.bookMarks = bookMarks;
        }

        public void setNotes(ArrayList<BookHighLight> notes) {
            this.notes = notes;
        }

        public void setScaleNotes(ArrayList<PercentIdeaBean> scaleNotes) {
            this.scaleNotes = scaleNotes;
        }

        public void setDeleteList(ArrayList<String> deleteList) {
            this.deleteList = deleteList;
        }
    }
}
