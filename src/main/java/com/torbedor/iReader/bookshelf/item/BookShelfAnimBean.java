/*
 * Plain data bean carrying a book's name, cover, path, ids, type and the isOnBookshlef flag.
 */
package com.torbedor.iReader.bookshelf.item;

public class BookShelfAnimBean {
    
    public String mName;
    
    public String mCoverPath;
    
    public String mBookPath;
    
    public int mResourceType;
    
    public int mBookID;
    
    public int mType;
    
    public boolean isOnBookshlef;
}
