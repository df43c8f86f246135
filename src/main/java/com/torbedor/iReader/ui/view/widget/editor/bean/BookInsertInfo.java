/*
 * Plain data for one book card; appendSpanAt writes these four fields into a book element.
 */
package com.torbedor.iReader.ui.view.widget.editor.bean;

/**
 * 编辑器中插入的书籍卡片
 */
public class BookInsertInfo
{
    public int bookId;
    public String bookName;
    public String author;
    public String pic;//封面地址
}
