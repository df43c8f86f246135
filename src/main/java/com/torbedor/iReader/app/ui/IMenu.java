/*
 * Static factory for the reader's menus, with the ID constants that click handlers compare
 * against. Each init method builds a new list of MenuItem or IconEditMenu.Item, with labels taken
 * from string resources through APP.getString. Item order in the list is the display order. Some
 * IDs share a value across menus, so a handler must know which menu an ID came from.
 */
package com.torbedor.iReader.app.ui;

import android.text.Html;
import android.text.Spanned;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.read.iReader.plugin.R;

import java.util.ArrayList;
import java.util.List;

public final class IMenu {
    /**
     * These byte IDs overlap the int IDs below; for example 20 is both MENU_ID_CHAPTER and
     * MENU_ID_READ_SEARCH, and 21 is both MENU_ID_SETTING and MENU_ID_READ_BOOKMARK.
     */
    public final static byte MENU_ID_CHAPTER = 20;
    public final static byte MENU_ID_READ_MARK = 5;
    public final static byte MENU_ID_SETTING = 21;
    public final static byte MENU_ID_FONT = 22;
    public final static byte MENU_ID_REMARK = 23;
    public final static byte MENU_ID_READ_REMARK = 10;

    public final static byte MENU_ID_READ_FONT = 1;
    public final static int MENU_ID_CONTENT_READ_DETAIL = 1;
    public final static int MENU_ID_CONTENT_READ_DETAILALL = 2;
    public final static int MENU_ID_READ_BOOKMARK = 21;
    public final static int MENU_ID_READ_ADD2BOOKLIST = 23;
    public final static int MENU_ID_READ_SEARCH = 20;
    public final static int MENU_ID_PAUSE_BG_MUSIC = 33;
    public final static int MENU_ID_PLAY_BG_MUSIC = 32;
    public final static int MENU_ID_SHARE_BOOK = 34;
    public final static int MENU_ID_ANY_IDEA = 37;//意见与建议
    public final static int MENU_ID_DELETE = 40;
    public final static int MENU_ID_SHARE = 41;
    public final static int MENU_ID_EDIT = 48;
    public final static int MENU_ID_READ_REWARD = 25;
    public final static int MENU_ID_READ_DEL_BOOKMARK = 28;
    public final static int MENU_ID_READ_DETAIL = 29;
    public final static int MENU_ID_BOOKSTORE_SEARCH = 35;
    public final static int MENU_ID_FULL_SEARCH = 49;
    /**
     * reelect
     */
    public static final int UPLOAD_REELECT = 0;

    /**
     * enter
     */
    public static final int UPLOAD_ENTER = 1;

    /**
     * type photograph
     */
    public static final int UPLOAD_ICON_PHOTOGRAPH = 1;

    /**
     * type photolocal
     */
    public static final int UPLOAD_ICON_PHOTOLOCAL = 2;

    /**
     * type UPLOAD_ICON_AVATAR_FRAME
     */
    public static final int UPLOAD_ICON_AVATAR_FRAME = 3;

    public static final int ALIQUOT_DWONLOAD_UNINSTALL = 5;
    public static final int ALIQUOT_DWONLOAD_CANCEL = 6;

    public static final int MODULE_SAVE_PIC = 1;
    public static final int MODULE_SHARE_PIC = 2;

    public static int MENU_HEAD_HEI = 0;
    public static int MENU_FOOT_HEI = 0;

    /**
     * Formats s with i through String.format, then parses the result as HTML. Any '%' in s is read
     * as a format specifier, so a literal percent sign must be written as "%%".
     */
    public static final Spanned file2ShelfHTML(String s, int i) {
        String str = String.format(s, i);
        return Html.fromHtml(str);
    }

    /**
     * The footer items carry an icon and an ID but no text, in the fixed order chapter, setting,
     * font, remark.
     */
    public static final ArrayList<MenuItem> initReadFooterMenu() {
        ArrayList<MenuItem> list = new ArrayList<MenuItem>();
        MenuItem item = new MenuItem(R.drawable.read_menu_chapter, MENU_ID_CHAPTER);
        MenuItem item2 = new MenuItem(R.drawable.selector_read_menu_setting, MENU_ID_SETTING);
        MenuItem item3 = new MenuItem(R.drawable.selector_read_menu_font, MENU_ID_FONT);
        MenuItem item4 = new MenuItem(R.drawable.read_menu_remark, MENU_ID_REMARK);
        list.add(item);
        list.add(item2);
        list.add(item3);
        list.add(item4);
        return list;
    }


    /**
     * Search always comes first. The second entry depends on isAddBookMark: true gives the
     * delete-bookmark item, false gives the add-bookmark item.
     */
    public static final ArrayList<MenuItem> initReadHeadMoreMenu(boolean isCloud, boolean isAddBookMark) {
        ArrayList<MenuItem> more_list = new ArrayList<MenuItem>();
        MenuItem item_search = new MenuItem(APP.getString(R.string.read_search), 0, MENU_ID_READ_SEARCH);
        more_list.add(item_search);
        if (isAddBookMark) {
            more_list.add(new MenuItem(APP.getString(R.string.mark_delete), R.drawable.bookmark_added, MENU_ID_READ_DEL_BOOKMARK));
        } else {
            more_list.add(new MenuItem(APP.getString(R.string.menu_more_read_mark), R.drawable.bookmark_normal, MENU_ID_READ_BOOKMARK));
        }
        return more_list;
    }


    public static final ArrayList<MenuItem> initBookMarkMoreMenu() {
        ArrayList<MenuItem> more_list = new ArrayList<MenuItem>();
        String del = APP.getString(R.string.delete);
        MenuItem item_del = new MenuItem(del, 0, MENU_ID_READ_DEL_BOOKMARK);
        more_list.add(item_del);
        return more_list;
    }

    /**
     * Uses MENU_ID_DELETE rather than MENU_ID_READ_DEL_BOOKMARK, so the handler tells this delete
     * apart from the bookmark delete by ID.
     */
    public static final ArrayList<MenuItem> initBookLineMoreMenu() {
        ArrayList<MenuItem> more_list = new ArrayList<MenuItem>();
        String del = APP.getString(R.string.delete);
        MenuItem item_del = new MenuItem(del, 0, MENU_ID_DELETE);
        more_list.add(item_del);
        return more_list;
    }

    /**
     * Delete comes before edit.
     */
    public static final ArrayList<MenuItem> initBookNoteMoreMenu() {
        ArrayList<MenuItem> more_list = new ArrayList<MenuItem>();
        String del = APP.getString(R.string.delete);
        MenuItem item_del = new MenuItem(del, 0, MENU_ID_DELETE);
        more_list.add(item_del);
        MenuItem item_edit = new MenuItem(APP.getString(R.string.edit), 0, MENU_ID_EDIT);
        more_list.add(item_edit);
        return more_list;
    }

    public static final ArrayList<MenuItem> initHighLightSearchMenu() {
        ArrayList<MenuItem> more_list = new ArrayList<MenuItem>();
        String bookStore = APP.getString(R.string.bookstore_search);
        MenuItem item_reward = new MenuItem(bookStore, R.drawable.arrow_right_grey, MENU_ID_BOOKSTORE_SEARCH);
        more_list.add(item_reward);
        bookStore = APP.getString(R.string.full_search);
        MenuItem item_reward2 = new MenuItem(bookStore, R.drawable.arrow_right_grey, MENU_ID_FULL_SEARCH);
        more_list.add(item_reward2);
        return more_list;
    }

    public static final List<IconEditMenu.Item> initIconEditReelect() {
        List<IconEditMenu.Item> list = new ArrayList<>();
        IconEditMenu.Item item = new IconEditMenu.Item();
        item.id = UPLOAD_REELECT;
        item.iconRes = R.drawable.btn_left_selector;
        item.text = APP.getString(R.string.upload_icon_edit_reelect);
        list.add(item);
        return list;
    }

    public static final List<IconEditMenu.Item> initIconEditEnter() {
        List<IconEditMenu.Item> list = new ArrayList<>();
        IconEditMenu.Item item = new IconEditMenu.Item();
        item.id = UPLOAD_ENTER;
        item.iconRes = R.drawable.btn_right_selector;
        // The label is wrapped in a font tag and rendered as HTML; with no format specifier in the
        // text, the argument 0 is unused.
        item.text = file2ShelfHTML("<font color=\"#e8554d\">" + APP.getString(R.string.btn_ok) + "</font>", 0);
        list.add(item);
        return list;
    }
}
