/*
 * Turns an item's style name into the integer view type that ViewHolderFactory uses to pick a
 * holder class. Each STYLE_ string maps to exactly one ITEM_TYPE_ constant.
 */
package com.torbedor.iReader.ui.adapter;

import android.text.TextUtils;

import com.torbedor.iReader.ui.model.HolderBean;

public class ViewType {

    /**
     * Returned for a null item, a null or empty style name, or any unknown name. No holder is
     * registered for it, so such rows get a blank holder.
     */
    public static final int ITEM_TYPE_DEFAULT = -1;
    public static final int ITEM_TYPE_BOOK_MARK = 500;
    public static final int ITEM_TYPE_BOOK_MARK_TITLE = 501;
    public static final int ITEM_TYPE_BOOK_LINE = 502;
    public static final int ITEM_TYPE_BOOK_LINE_TITLE = 504;
    public static final int ITEM_TYPE_BOOK_NOTE = 503;
    public static final int ITEM_TYPE_BOOK_NOTE_DETAIL_HEAD = 505;

    public static final String STYLE_BOOK_MARK = "STYLE_BOOK_MARK";
    public static final String STYLE_BOOK_MARK_TITLE = "STYLE_BOOK_MARK_TITLE";
    public static final String STYLE_BOOK_LINE = "STYLE_BOOK_LINE";
    public static final String STYLE_BOOK_NOTE = "STYLE_BOOK_NOTE";
    public static final String STYLE_BOOK_LINE_TITLE = "STYLE_BOOK_LINE_TITLE";
    public static final String STYLE_BOOK_NOTE_DETAIL_HEAD = "STYLE_BOOK_NOTE_DETAIL_HEAD";


    /**
     * Matching is an exact, case-sensitive string switch. For example, STYLE_BOOK_LINE_TITLE gives
     * 504, while a lowercase variant falls to the default and stays -1.
     */
    public static int getViewType(HolderBean holderBean) {
        int viewType = ITEM_TYPE_DEFAULT;
        if (holderBean != null) {
            String type = holderBean.getStyleName();
            // TextUtils.isEmpty covers both null and empty names, which keeps the string switch
            // from throwing on null.
            if (!TextUtils.isEmpty(type)) {
                switch (type) {
                    case STYLE_BOOK_MARK:
                        viewType = ITEM_TYPE_BOOK_MARK;
                        break;
                    case STYLE_BOOK_MARK_TITLE:
                        viewType = ITEM_TYPE_BOOK_MARK_TITLE;
                        break;
                    case STYLE_BOOK_LINE:
                        viewType = ITEM_TYPE_BOOK_LINE;
                        break;
                    case STYLE_BOOK_NOTE:
                        viewType = ITEM_TYPE_BOOK_NOTE;
                        break;
                    case STYLE_BOOK_LINE_TITLE:
                        viewType = ITEM_TYPE_BOOK_LINE_TITLE;
                        break;
                    case STYLE_BOOK_NOTE_DETAIL_HEAD:
                        viewType = ITEM_TYPE_BOOK_NOTE_DETAIL_HEAD;
                        break;
                    default:
                        break;
                }
            }
        }

        return viewType;
    }
}
