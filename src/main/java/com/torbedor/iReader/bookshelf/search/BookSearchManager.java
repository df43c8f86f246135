/*
 * Searches the bookshelf database for books that match a typed string and keeps the matches for
 * the search screen. performSearch builds a LIKE query over name, pinyin and ext_txt3, gets a
 * cursor from DBAdapter, lets SearchResultLoader turn the rows into BookItem2 objects, then closes
 * the cursor. The list the loader returns becomes the shared results, which getSortedResults
 * copies and orders with SearchRelevanceComparator, and which removeResult or clear change. A
 * search must run before getSortedResults, because results is null until then and again after
 * clear. The two update methods fill in missing pinyin for books and folders and record this in
 * bits of KEY_PINYIN_UPDATE.
 */
package com.torbedor.iReader.bookshelf.search;

import android.database.Cursor;
import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.read.Book.BookItem;

import java.util.ArrayList;
import java.util.Collections;
import model.BookItem2;

public final class BookSearchManager {

    /**
     * Single shared instance, created on the first getInstance call under the class lock.
     */
    private static BookSearchManager instance = null;

    private SearchResultLoader loader; // 搜索的结果加载对象

    /**
     * Rows from the most recent search; null before the first search and after clear.
     */
    private ArrayList<BookItem2> results; 

    private Cursor cursor;

    private BookSearchManager() {
    }

    /**
     * Both branches return the field, so the first call creates the instance and every later call
     * returns that same one.
     */
    public static BookSearchManager getInstance() {
        synchronized (BookSearchManager.class) {
            if (instance == null) {
                instance = new BookSearchManager();
            } else {
                return instance;
            }
        }
        return instance;
    }

    public void search(String s) {
        performSearch(s);
    }

    /**
     * The cleared list is only a placeholder, because the list the loader returns replaces it
     * below. An empty s throws StringIndexOutOfBoundsException at charAt(0) before any query runs.
     */
    public void performSearch(String s) {
        if (null != results)
            results.clear();
        if (null == results) {
            results = new ArrayList<BookItem2>();
        }
        
        // Rows of type 26 or 27 are excluded in each of the three OR'ed branches.
        String text = "type <>26 and type <> 27";
        text = text + "  and ";
        
        String text2 = "pinyin like  ? and ";
        text2 = text2 + "type <>26 and type <> 27";
        text2 = text2 + " or ";
        
        String text3 = "( ext_txt3 like  ?  and pinyin like ?  and ";
        text3 = text3 + "type <>26 and type <> 27";
        text3 = text3 + " )";
        // Bound to the four ? marks in order: name, pinyin, ext_txt3, then pinyin again with only
        // the first character. For s = "ab" they are "%ab%", "%ab%", "%ab%" and "%a%".
        String[] values1 = { "%" + s.toString() + "%",
                "%" + s.toString() + "%", "%" + s.toString() + "%", "%" + s.toString().charAt(0) + "%"};
        String text4 = "shelfhide <>1 ";
        // SQL AND binds tighter than OR, so this clause splits into three OR'ed branches: the name
        // match, the pinyin match, and the ext_txt3 plus first-letter match. The three branches are
        // grouped in parentheses, so the shelfhide test applies to all of them.
        cursor = DBAdapter.getInstance().queryBooks(
                text4 + " and (" + text + "name like ? or " + text2 + text3 + ")", null, values1);
        
        // The loader is kept so getSearchLoader can hand it out after the search.
        loader = new SearchResultLoader(cursor);
        results = (ArrayList<BookItem2>) loader.loadItems(loader.getLoadType());

        // The loader has already copied each row into a BookItem2, so the cursor can be closed
        // here.
        if (cursor != null) {
            cursor.close();
        }

    }
    
    /**
     * Walks the visible books (shelfhide not 1) and skips rows whose ext_txt3 is already set. For
     * each other row it re-reads the book by _id and calls updateBookQuanPin when mPinYinAll is
     * empty. Column indexes are looked up once, on the first row that needs them. Any exception is
     * swallowed, which also skips the commit bit; finally closes the cursor either way.
     */
    public synchronized void updateBookPinYin(boolean isCommit) {
        final String condition = "shelfhide<>1" ;
        Cursor c = DBAdapter.getInstance().queryBooks(condition,  null, null);
        try{
            if(c!=null && c.getCount()>0){
                int pinyinAllIndex = -1;
                String pinyinAll = null;
                int beanIdIndex = -1;
                int id = -1;
                BookItem bookItem = null;
                while(c.moveToNext()){
                    if(pinyinAllIndex == -1){
                        pinyinAllIndex = c.getColumnIndex("ext_txt3");
                    }
                    pinyinAll = c.getString(pinyinAllIndex);
                    if(!TextUtils.isEmpty(pinyinAll)){
                        continue;
                    }
                    if(beanIdIndex == -1){
                        beanIdIndex = c.getColumnIndex("_id");
                    }
                    id = c.getInt(beanIdIndex);
                    bookItem = DBAdapter.getInstance().queryBook(id);
                    if(TextUtils.isEmpty(bookItem.mPinYinAll)){
                        DBAdapter.getInstance().updateBookQuanPin(bookItem);
                    }
                }
            }
            
            // Set only when the caller asks, and only after the loop ends without an exception.
            if(isCommit){
                // bit 0x10 marks the book pinyin as filled in
                int hasFind = SPHelperTemp.getInstance().getInt(BookSHUtil.KEY_PINYIN_UPDATE, 0) ;
                SPHelperTemp.getInstance().setInt(BookSHUtil.KEY_PINYIN_UPDATE, hasFind | 0x00000010);
            }
        } catch(Exception e){
            
        } finally {
            if(c!=null){
                c.close();
            }
        }
    }
    
    /**
     * Same pattern as updateBookPinYin, applied to shelf folders. The folder's shelfItemClass
     * string goes through SearchLocalBookUtil.getPinYin, and the result is stored only when it is
     * non-empty. The 0x01 bit is set even when there are no folders, but not when an exception is
     * thrown.
     */
    public synchronized void updateFolderPinYin() {
        Cursor c = DBAdapter.getInstance().queryAllShelfFolder() ;
        try{
            if(c!=null && c.getCount()>0){
                int pinyinAllIndex = -1;
                String pinyinAll = null;
                int beanIdIndex = -1;
                String id = null;
                String result = null;
                while(c.moveToNext()){
                    if(pinyinAllIndex == -1){
                        pinyinAllIndex = c.getColumnIndex("item_ext_txt1");
                    }
                    pinyinAll = c.getString(pinyinAllIndex);
                    if(!TextUtils.isEmpty(pinyinAll)){
                        continue;
                    }
                    if(beanIdIndex == -1){
                        beanIdIndex = c.getColumnIndex("shelfItemClass");
                    }
                    id = c.getString(beanIdIndex);
                    
                    result = SearchLocalBookUtil.getPinYin(id);
                    if(!TextUtils.isEmpty(result)){
                        DBAdapter.getInstance().updateShelfItemFolderQuanPin(id, result);
                    }
                }
            }
            // bit 0x01 marks the folder pinyin as filled in
            int hasFind = SPHelperTemp.getInstance().getInt(BookSHUtil.KEY_PINYIN_UPDATE, 0) ;
            SPHelperTemp.getInstance().setInt(BookSHUtil.KEY_PINYIN_UPDATE, hasFind | 0x00000001) ;
        } catch(Exception e){
            
        } finally {
            if(c!=null){
                c.close();
            }
        }
    }

    public synchronized SearchResultLoader getSearchLoader() {
        return loader;
    }

    public synchronized ArrayList<BookItem2> getResults() {
        return results;
    }

    /**
     * Sorts a shallow clone, so the stored results keep the query's order. text should be the
     * searched string, because the comparator ranks items by where that string occurs.
     */
    @SuppressWarnings("unchecked")
    public synchronized ArrayList<BookItem2> getSortedResults(
            String text) {
        ArrayList<BookItem2> results = (ArrayList<BookItem2>) this.results
                .clone();
        Collections.sort(results, new SearchRelevanceComparator(this, text));
        return results;
    }

    /**
     * Removes only the first entry whose filePath equals path. The break also keeps the loop from
     * using the old size after the list shrinks.
     */
    public synchronized void removeResult(String path) {
        int size = (null == results) ? 0 : results.size();
        for (int i = 0; i < size; i++) {
            if (results.get(i).filePath.equals(path)) {
                results.remove(i);
                break;
            }
        }
    }

    public synchronized void clear() {
        this.results = null;
    }
}
