/*
 * Plain public-field record of a book's ROM location, id, name, cover, path, hide value and
 * resource details.
 */
package com.torbedor.iReader.bookshelf.item;

public class InternalBook {
	public String mInternalROM;

	public String mBookId;
	public String mBookName;
	public String mBookCoverPath;
	public String mBookPath;
	public int mShelfHide;

	public int mResourceType;
	public int mResourceId;
	public String mResourceName;
	
	public InternalBook() {
	}
}
