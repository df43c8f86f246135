/*
 * Turns the rows of a search cursor into BookItem2 objects, using the column indexes and
 * cover-state lookup inherited from BookShelfCursor. loadItems visits each row by position and
 * skips books of type 13 and rows with a blank name. It replaces empty pinyin fields with "",
 * derives a cover path when none is stored, and passes the name through
 * PATH.getBookNameNoQuotation.
 */
package com.torbedor.iReader.bookshelf.search;

import android.database.Cursor;
import android.text.TextUtils;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.ui.BookShelfCursor;
import com.torbedor.iReader.tools.StringUtil;

import java.util.ArrayList;
import java.util.List;
import com.torbedor.iReader.bookshelf.item.BookStatus;
import model.BookItem2;

public class SearchResultLoader extends BookShelfCursor {

    public SearchResultLoader(Cursor cursor) {
        super(cursor);
    }

	public List<BookItem2> loadItems(int type) {
        List<BookItem2> items = new ArrayList<BookItem2>();
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            BookItem2 item = new BookItem2();
            // An exception while reading a row is swallowed. The item keeps the fields filled
            // before it and is still added if its name is not blank.
            try {
            	cursor.moveToPosition(i);
                item.id = cursor.getInt(idColumn);
                item.name = cursor.getString(nameColumn);
                item.bookType = cursor.getInt(typeColumn);
                
                // books of type 13 are left out of the results
                if(item.bookType == 13){
                	continue;
                }
                
               
                // A load state of 0 means loaded; any other value gives false.
                item.loaded = (cursor.getInt(loadStateColumn) == 0);
                item.coverPath = cursor.getString(coverPathColumn);
                item.filePath = cursor.getString(filePathColumn);
                item.pinyin = cursor.getString(pinyinColumn);
                if(TextUtils.isEmpty(item.pinyin)){
                	item.pinyin = "";
                }
                item.pinyinAll = cursor.getString(pinyinAllColumn);
                if(TextUtils.isEmpty(item.pinyinAll)){
                	item.pinyinAll = "";
                }
                item.bookId = cursor.getInt(bookIdColumn);
                item.isRecommend = false;
                // Any positive value marks the book as recommended.
                int isrecom = cursor.getInt(recommendColumn);
                if(isrecom > 0){
                	item.isRecommend = true;
                }
                item.label = cursor.getString(labelColumn);
                item.tags = cursor.getString(tagColumn);
                item.summary = cursor.getString(summaryColumn);
                item.note = cursor.getString(noteColumn);
                // Only books with a positive bookId get a derived cover path; the others keep the
                // empty one.
                if(TextUtils.isEmpty(item.coverPath)) {
                    if(item.bookId > 0){
                    item.coverPath = PATH.getCoverPathName(item.bookType, item.bookId);
                    }
                }
                
                // Looked up by column name on every row, unlike the inherited indexes.
                item.downloadTotal = cursor.getInt(cursor.getColumnIndex("downtotalsize"));
            } catch (Exception e) {

            }
            // A book with bookId 0 gets a fresh BookStatus instead of a lookup by file path.
            if (item.bookId == 0) {
                item.coverState = new BookStatus();
            } else {
                item.coverState = getCoverState(item.filePath);
            }
            if(StringUtil.isBlank(item.name))
            	continue;
            item.name = PATH.getBookNameNoQuotation(item.name);
            items.add(item);
        }
        return items;
    }


    
}
