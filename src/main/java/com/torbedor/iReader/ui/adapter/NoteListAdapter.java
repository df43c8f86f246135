/*
 * Shows a mixed list of bookmark, underline and note rows in a RecyclerView. getItemViewType maps
 * each HolderBean item to a ViewType constant, and onCreateViewHolder turns that constant into the
 * matching holder class. onBindViewHolder passes the item, its position and the shared click
 * listener to holders that are BaseRVHolder. setData replaces the list and redraws every row.
 */
package com.torbedor.iReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.ui.model.HolderBean;
import com.torbedor.iReader.ui.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.List;

import app.reader.listener.ItemClickListener;
import app.reader.notes.BookLineHolder;
import app.reader.notes.BookNoteHeadHolder;
import app.reader.notes.BookNoteHolder;
import app.reader.notes.BookmarkHolder;
import app.reader.notes.BookmarkTitleHolder;
import app.reader.notes.ChapterTitleHolder;

/**
 * 书签、划线、笔记列表：每条数据的样式名（HolderBean）决定条目的ViewHolder
 */
public class NoteListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    private final BasePresenter mPresenter;
    private List<T> mData = new ArrayList<T>();
    private ItemClickListener mItemListener;

    public NoteListAdapter(Context context, BasePresenter presenter) {
        mContext = context;
        mPresenter = presenter;
    }

    public void setData(List<T> data) {
        // A null list becomes empty, so the position lookups never see null. Otherwise the
        // caller's list itself is kept, and later changes to it show only after a notify call.
        mData = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return mData;
    }

    public void setItems(List<T> items) {
        setData(items);
    }

    public List<T> getItems() {
        return mData;
    }

    /**
     * These three setters write the same field, so the last one called wins; a new listener
     * reaches each row at that row's next bind.
     */
    public void setItemListener(ItemClickListener listener) {
        mItemListener = listener;
    }

    public void setItemClickListener(ItemClickListener listener) {
        mItemListener = listener;
    }

    public void setOnItemListener(ItemClickListener listener) {
        mItemListener = listener;
    }

    public BasePresenter getPresenter() {
        return mPresenter;
    }

    @Override
    public int getItemViewType(int position) {
        T item = mData.get(position);
        // Items that are not HolderBean get ITEM_TYPE_DEFAULT and so end up as a blank row.
        return item instanceof HolderBean ? ViewType.getViewType((HolderBean) item) : ViewType.ITEM_TYPE_DEFAULT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case ViewType.ITEM_TYPE_BOOK_MARK:
                return new BookmarkHolder(mContext, parent);
            case ViewType.ITEM_TYPE_BOOK_MARK_TITLE:
                return new BookmarkTitleHolder(mContext, parent);
            case ViewType.ITEM_TYPE_BOOK_LINE:
                return new BookLineHolder(mContext, parent);
            case ViewType.ITEM_TYPE_BOOK_LINE_TITLE:
                return new ChapterTitleHolder(mContext, parent);
            case ViewType.ITEM_TYPE_BOOK_NOTE:
                return new BookNoteHolder(mContext, parent);
            case ViewType.ITEM_TYPE_BOOK_NOTE_DETAIL_HEAD:
                return new BookNoteHeadHolder(mContext, parent);
            default:
                // Unknown types get an empty View in an anonymous holder. That holder is not a
                // BaseRVHolder, so onBindViewHolder leaves it blank.
                return new RecyclerView.ViewHolder(new View(mContext)) {
                };
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BaseRVHolder) {
            BaseRVHolder rvHolder = (BaseRVHolder) holder;
            // Holders are recycled, so the listener is set again on every bind rather than once at
            // creation.
            rvHolder.listener = mItemListener;
            rvHolder.bind(mData.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }
}
