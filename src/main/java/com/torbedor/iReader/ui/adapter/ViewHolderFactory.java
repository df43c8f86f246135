/*
 * Registry and data store behind ViewHolderAdapter. It maps integer view types to holder classes,
 * builds holders by reflection, and forwards bind and unbind calls with the item at the given
 * position. View types come from ViewType.getViewType on each item, and creation looks the same
 * type up in the map filled by initHolderMap. Holders that are not BaseHolder instances are
 * skipped by bind and unbind.
 */
package com.torbedor.iReader.ui.adapter;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.ui.adapter.holder.BookLineHolder;
import com.torbedor.iReader.ui.adapter.holder.BookLineTitleHolder;
import com.torbedor.iReader.ui.adapter.holder.BookMarkHolder;
import com.torbedor.iReader.ui.adapter.holder.BookMarkTitleHolder;
import com.torbedor.iReader.ui.adapter.holder.BookNoteHeadHolder;
import app.reader.notes.BookNoteHolder;
import com.torbedor.iReader.ui.model.HolderBean;
import com.torbedor.iReader.ui.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.List;

import app.reader.listener.ItemClickListener;

public class ViewHolderFactory<T extends HolderBean> {
    private BasePresenter mPresenter;
    private List<T> mData;
    private ArrayMap<Integer, Class> mHolderMap;
    private Context mContext;

    public ViewHolderFactory(Context context, BasePresenter basePresenter) {
        mContext = context;
        mPresenter = basePresenter;
        initHolderMap();
    }

    public void addData(List<T> list) {
        if (mData == null) {
            mData = new ArrayList<>();
        }
        // Appends after the current last item; the first call on an empty factory starts a new
        // ArrayList.
        mData.addAll(mData.size(), list);
    }

    public void setData(List<T> list) {
        // Stores the caller's list itself, so later changes to that list show in the adapter, and
        // a later addData appends into it.
        mData = list;
    }

    public List<T> getData() {
        return mData;
    }

    /**
     * Each view type maps to one holder class; registering the same type again would replace the
     * earlier class.
     */
    private void initHolderMap() {
        registerHolder(ViewType.ITEM_TYPE_BOOK_MARK, BookMarkHolder.class);
        registerHolder(ViewType.ITEM_TYPE_BOOK_MARK_TITLE, BookMarkTitleHolder.class);
        registerHolder(ViewType.ITEM_TYPE_BOOK_LINE, BookLineHolder.class);
        registerHolder(ViewType.ITEM_TYPE_BOOK_LINE_TITLE, BookLineTitleHolder.class);
        registerHolder(ViewType.ITEM_TYPE_BOOK_NOTE, BookNoteHolder.class);
        registerHolder(ViewType.ITEM_TYPE_BOOK_NOTE_DETAIL_HEAD, BookNoteHeadHolder.class);
    }

    private void registerHolder(int type, Class holderClz) {
        if (mHolderMap == null) {
            mHolderMap = new ArrayMap<>();
        }
        mHolderMap.put(type, holderClz);
    }

    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, int pos, List payloads) {
        if (viewHolder != null && viewHolder instanceof BaseHolder) {
            ((BaseHolder) viewHolder).bindHolder(getItem(pos), pos, payloads);
        }
    }

    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
        if (viewHolder != null && viewHolder instanceof BaseHolder) {
            ((BaseHolder) viewHolder).bindHolder(getItem(pos), pos);
        }
    }

    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, int pos, ItemClickListener clickListener) {
        // Binds the item first, then stores the listener. The holders' click handlers read the
        // listener only when clicked, so it is in place for any click after this call.
        if (viewHolder != null && viewHolder instanceof BaseHolder) {
            ((BaseHolder) viewHolder).bindHolder(getItem(pos), pos);
            ((BaseHolder) viewHolder).setOnItemClickListener(clickListener);
        }

    }

    public void unBindViewHolder(RecyclerView.ViewHolder holder) {
        if (holder != null && holder instanceof BaseHolder) {
            ((BaseHolder) holder).unBindHolder();
        }

    }

    public RecyclerView.ViewHolder createViewHolder(int viewType) {
        Class holderClz = null;
        if (mHolderMap != null) {
            holderClz = mHolderMap.get(viewType);
        }

        RecyclerView.ViewHolder viewHolder = null;
        try {
            // Needs a public constructor taking Context and BasePresenter. An unregistered type
            // yields null, while a missing constructor or an exception inside it yields a blank
            // BaseHolder.
            viewHolder = holderClz == null ? null : (RecyclerView.ViewHolder) holderClz.getConstructor(Context.class, BasePresenter.class).newInstance(mContext, mPresenter);
        } catch (Throwable e) {
            viewHolder = new BaseHolder(new View(mContext));
        }

        return viewHolder;
    }

    public RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup, int viewType) {
        Class holderClz = null;
        if (mHolderMap != null) {
            holderClz = mHolderMap.get(viewType);
        }

        RecyclerView.ViewHolder viewHolder = null;
        try {
            // Holders are built through a public (Context, ViewGroup) constructor, which the
            // Book*Holder classes in this package declare. An unregistered type returns null for
            // the adapter to replace, and any reflection failure returns a blank BaseHolder over a
            // plain View.
            viewHolder = holderClz == null ? null : (RecyclerView.ViewHolder) holderClz.getConstructor(Context.class, ViewGroup.class).newInstance(mContext, viewGroup);
        } catch (Throwable e) {
            viewHolder = new BaseHolder(new View(mContext));
        }

        return viewHolder;
    }

    public int getItemCount() {
        return mData != null ? mData.size() : 0;
    }

    public int getItemViewType(int pos) {
        // This relies on getItemCount returning 0 while mData is null, so RecyclerView asks for no
        // position then.
        return ViewType.getViewType(mData.get(pos));
    }

    private T getItem(int pos) {
        return mData != null ? mData.get(pos) : null;
    }
}
