package com.torbedor.iReader.bookshelf.search;

import android.database.Cursor;
import android.text.TextUtils;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.ui.BookShelfCursor;
import com.torbedor.iReader.tools.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the rows of a bookshelf query cursor into search result items, one item per row that
 * survives the filters below.
 */
public class SearchResultLoader extends BookShelfCursor {

    public SearchResultLoader(Cursor cursor) {
        super(cursor);
    }

	public List<BookSearchModel.BookItem2> loadItems(int type) {
        List<BookSearchModel.BookItem2> items = new ArrayList<BookSearchModel.BookItem2>();
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            BookSearchModel.BookItem2 item = new BookSearchModel.BookItem2();
            try {
            	// Any exception while reading a row is swallowed. The item keeps whatever fields
            	// were set before the failure and still goes through the cover-state and name
            	// checks below.
            	cursor.moveToPosition(i);
                item.id = cursor.getInt(idColumn);
                item.name = cursor.getString(nameColumn);
                item.type = cursor.getInt(typeColumn);
                
                // books of type 13 are left out of the results
                if(item.type == 13){
                	continue;
                }
                
               
                // A load-state value of 0 means loaded; any other value means not loaded.
                item.loaded = (cursor.getInt(loadStateColumn) == 0);
                item.coverPath = cursor.getString(coverPathColumn);
                item.filePath = cursor.getString(filePathColumn);
                item.pinyin = cursor.getString(pinyinColumn);
                // Null or empty pinyin is stored as "", so later string calls on these fields
                // never see null.
                if(TextUtils.isEmpty(item.pinyin)){
                	item.pinyin = "";
                }
                item.pinyinAll = cursor.getString(pinyinAllColumn);
                if(TextUtils.isEmpty(item.pinyinAll)){
                	item.pinyinAll = "";
                }
                item.bookId = cursor.getInt(bookIdColumn);
                item.isRecommend = false;
                int isrecom = cursor.getInt(recommendColumn);
                if(isrecom > 0){
                	item.isRecommend = true;
                }
                item.label = cursor.getString(labelColumn);
                item.tag = cursor.getString(tagColumn);
                item.summary = cursor.getString(summaryColumn);
                item.note = cursor.getString(noteColumn);
                // A missing cover path is rebuilt from type and bookId only when bookId is
                // positive; otherwise it stays empty.
                if(TextUtils.isEmpty(item.coverPath)) {
                    if(item.bookId > 0){
                    item.coverPath = PATH.getCoverPathName(item.type, item.bookId);
                    }
                }
                
                // This column is looked up by name on every row rather than through a cached
                // index.
                item.downTotalSize = cursor.getInt(cursor.getColumnIndex("downtotalsize"));
            } catch (Exception e) {

            }
            // bookId stays 0 when the row failed before it was read, so such items also get a
            // default cover state.
            if (item.bookId == 0) {
                item.coverState = new BookSearchModel.BookCoverState();
            } else {
                item.coverState = getCoverState(item.filePath);
            }
            // Items with a blank name are dropped after their cover state has already been
            // computed.
            if(StringUtil.isBlank(item.name))
            	continue;
            item.name = PATH.getBookNameNoQuotation(item.name);
            items.add(item);
        }
        return items;
    }


    
}
