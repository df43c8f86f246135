package com.torbedor.iReader.bookshelf.ui;

import com.torbedor.iReader.DB.DBAdapter;

/**
 * The shelfitem table: one row per shelf entry (book, folder, book in a folder) with its place on
 * the shelf.
 */
public final class BKSHShelfItemTableHelper {
    public static final String TABLE = "shelfitem";

    private BKSHShelfItemTableHelper() {
    }

    /**
     * Creates the table if it is missing; with addAllBooks, every book of booklist that has no
     * shelf row yet gets one at the front of the shelf.
     */
    public static void initShelfItemTable(boolean addAllBooks) {
        DBAdapter.getInstance().execSQL("create table if not exists " + TABLE + " ("
                + "shelfItemId integer, shelfItemType integer, shelfItemOrder integer, shelfItemOrderInFolder integer, "
                + "shelfItemClass text, item_ext_txt1 text, item_ext_txt2 text, item_ext_txt3 text, "
                + "item_ext_int1 integer, item_ext_int2 integer, item_ext_int3 integer, item_ext_int4 integer)");
        if (addAllBooks) {
            DBAdapter.getInstance().execSQL("insert into " + TABLE
                    + " (shelfItemId, shelfItemType, shelfItemOrder, shelfItemOrderInFolder, shelfItemClass, item_ext_txt2)"
                    + " select id, 1, -1, -1, '', '1' from booklist where id not in (select shelfItemId from " + TABLE + ")");
        }
    }
}
