package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.widget.TextView;

import com.torbedor.iReader.read.Book.BookManager;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;

import java.util.ArrayList;

/**
 * The reader's notes panel under its older names (ReadBookNoteLayout extends it): the title and
 * the empty view of LineNoteMenuLayout, and its three hooks passed on to the older ones.
 */
public abstract class BaseReadLineNoteLayout extends LineNoteMenuLayout {

    protected TextView mTitleTv;
    protected EmptyViewGroup mErrorRootView;

    public BaseReadLineNoteLayout(Context context, BookManager book, RenderConfig renderConfig) {
        super(context, book, renderConfig);
        mTitleTv = titleView;
        mErrorRootView = emptyView;
    }

    /** Shows the number of notes in the title. */
    public abstract void updateTitle(int itemCount);

    /** Shows that the book has no notes. */
    public abstract void showNoData();

    /** The items of a note's "more" menu. */
    public abstract ArrayList<MenuItem> getMoreItemList();

    @Override
    public void onNoteCountChanged(int count) {
        updateTitle(count);
    }

    @Override
    public void onEmpty() {
        showNoData();
    }

    @Override
    public ArrayList<MenuItem> createMenuItems() {
        return getMoreItemList();
    }
}
