/*
 * Orders search results by how early the search text appears in each book. The position is the
 * smallest non-negative index among name, pinyin (matched against the upper-cased text) and
 * pinyinAll, or -1 when none of them match. compare returns the difference of the two positions,
 * so a book with no match sorts before one that matches at index 0.
 */
package com.torbedor.iReader.bookshelf.search;

import java.util.Comparator;
import model.BookItem2;

class SearchRelevanceComparator implements Comparator {
    final BookSearchManager manager;
    final String text;

    SearchRelevanceComparator(BookSearchManager manager, String text) {
        this.manager = manager;
        this.text = text;
    }

    @Override
    public int compare(Object arg0, Object arg1) {
        return compareByKeyword((BookItem2) arg0,
                (BookItem2) arg1);
    }

    /** 根据关键字比较两个书籍的位置 */
    public int compareByKeyword(BookItem2 item1,
            BookItem2 item2) {
        int p1 = item1.name == null ? -1 : item1.name.indexOf(text);
        int p3 = item1.pinyin == null ? -1 : item1.pinyin.indexOf(text.toUpperCase());
        int p5 = item1.pinyinAll == null ? -1 : item1.pinyinAll.indexOf(text);
        // Keeps the smaller index and ignores -1. Name at 3 and pinyin at 0 gives 0; name at -1
        // and pinyin at 2 gives 2.
        p1 = (p1 == -1) ? p3 : (p1 > p3 & p3 != -1) ? p3 : p1;
        p1 = (p1 == -1) ? p5 : (p1 > p5 & p5 != -1) ? p5 : p1;

        int p2 = item2.name == null ? -1 : item2.name.indexOf(text);
        int p6 = item2.pinyin == null ? -1 : item2.pinyin.indexOf(text.toUpperCase());
        int p8 = item2.pinyinAll == null ? -1 : item2.pinyinAll.indexOf(text);
        p2 = (p2 == -1) ? p6 : (p2 > p6 & p6 != -1) ? p6 : p2;
        p2 = (p2 == -1) ? p8 : (p2 > p8 & p8 != -1) ? p8 : p2;

        return p1 - p2;
    }
}
