/*
 * Plain value holder for one book's extra metadata: the constructor copies each argument into the
 * public field of the same name with no checks, so null strings stay null.
 */
package com.torbedor.iReader.plugin.search;

/**
 * 书架书籍的附加信息(extra 表的一行)，搜索按它匹配作者、出版社、分类等
 */
public class BookExtraInfo {
    public int bookId;
    /**
     * 24 电子书，26 有声书，27 专辑
     */
    public int type;
    public String bookName;
    /**
     * Ids and their display names are kept side by side, and nothing here keeps the two
     * consistent.
     */
    public int publisherId;
    public String publisher;
    public int categoryId;
    public String categoryName;
    public String author;
    public String translator;
    public String player;

    public BookExtraInfo(int bookId, int type, String bookName, int publisherId, String publisher,
                         int categoryId, String categoryName, String author, String translator, String player) {
        this.bookId = bookId;
        this.type = type;
        this.bookName = bookName;
        this.publisherId = publisherId;
        this.publisher = publisher;
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.author = author;
        this.translator = translator;
        this.player = player;
    }
}
