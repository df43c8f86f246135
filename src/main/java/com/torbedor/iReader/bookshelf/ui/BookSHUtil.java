package com.torbedor.iReader.bookshelf.ui;

import com.torbedor.iReader.read.Config.ConfigMgr;

/**
 * 书架常量与排序设置
 */
public final class BookSHUtil {
    /**
     * Flags of the pinyin fill-in for search: 0x01 folders done, 0x10 books done. The search
     * start reads the same value, so both names are one key.
     */
    public static final String KEY_PINYIN_UPDATE = "bookshelf_search_pinyin_state";
    public static final String SEARCH_STATE_KEY = KEY_PINYIN_UPDATE;

    /** Config_Read.mBookShelfSortMode: the default, by last reading time */
    public static final int SORT_MODE_TIME = 3;

    private BookSHUtil() {
    }

    /** Whether a book read last moves to the front of the shelf. */
    public static boolean isTimeSort() {
        return ConfigMgr.getInstance().getReadConfig().mBookShelfSortMode == SORT_MODE_TIME;
    }
}
