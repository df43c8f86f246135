/*
 * Base RecyclerView holder that keeps its item view typed as V, an optional presenter and a click
 * listener for items of type T. ViewHolderFactory calls createHolder once at construction,
 * bindHolder on each bind, and unBindHolder when the view is recycled.
 */
package com.torbedor.iReader.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torbedor.iReader.ui.model.HolderBean;
import com.torbedor.iReader.ui.presenter.BasePresenter;

import java.util.List;

import app.reader.listener.ItemClickListener;

public class BaseHolder<V extends View, P extends BasePresenter ,T extends HolderBean> extends RecyclerView.ViewHolder {

    protected V mView;
    protected P mPresenter;

    protected ItemClickListener<T> mOnItemClickListener;

    public BaseHolder(final V itemView) {
        this(itemView, null);
    }

    public BaseHolder(final V itemView, final P presenter) {
        super(itemView);
        mView = itemView;
        mPresenter = presenter;
        // createHolder runs inside the constructor, so a subclass override runs before that
        // subclass's own field initializers and constructor body.
        createHolder(itemView);
    }

    public void setOnItemClickListener(ItemClickListener<T> listener) {
        mOnItemClickListener = listener;
    }

    /**
     * 在ViewHolder创建的时候调用
     */
    public void createHolder(V view) {

    }

    /**
     * 当ViewHolder跟数据绑定的时候调用
     */
    public void bindHolder(T t, int pos) {

    }

    public void bindHolder(T t, int pos, List<Object> payloads) {

    }

    /**
     * 当界面不可见，解除ViewHolder与数据绑定的时候调用
     */
    public void unBindHolder() {

    }


}
