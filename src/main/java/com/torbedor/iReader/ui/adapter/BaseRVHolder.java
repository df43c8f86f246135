/*
 * Base of the note and bookmark list rows. It keeps the item view as rootView and holds an
 * ItemClickListener in a public field, which NoteListAdapter writes straight into before each
 * bind(item, position) call. Subclasses implement bind to fill the row.
 */
package com.torbedor.iReader.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torbedor.iReader.ui.presenter.BasePresenter;

import app.reader.listener.ItemClickListener;

/**
 * 笔记/书签列表的条目：bind时拿到数据和位置，点击交给listener
 */
public abstract class BaseRVHolder<V extends View, P extends BasePresenter, T> extends RecyclerView.ViewHolder {

    public ItemClickListener listener;
    /** 条目的根View */
    protected final View rootView;

    public BaseRVHolder(View itemView) {
        super(itemView);
        rootView = itemView;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public abstract void bind(T t, int position);
}
