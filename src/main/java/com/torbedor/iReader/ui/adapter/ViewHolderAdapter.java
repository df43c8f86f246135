/*
 * RecyclerView adapter that hands data storage, holder creation and binding to a ViewHolderFactory
 * built from the given context and presenter. Each RecyclerView callback (count, view type,
 * create, bind, recycle) is forwarded to the factory, and full binds also pass the click listener.
 * When attached to a grid, it makes the first and last rows span the full width.
 */
package com.torbedor.iReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.ui.model.HolderBean;
import com.torbedor.iReader.ui.presenter.BasePresenter;

import java.util.List;

import app.reader.listener.ItemClickListener;

public class ViewHolderAdapter<E extends HolderBean> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private ViewHolderFactory<E> mFactory;

    protected ItemClickListener<E> mOnItemClickListener;

    public ViewHolderAdapter(Context context, BasePresenter presenter) {
        mContext = context;
        mFactory = new ViewHolderFactory<>(context, presenter);
    }

    public void setOnItemClickListener(ItemClickListener<E> listener) {
        mOnItemClickListener = listener;
    }

    public void addData(List<E> list) {
        mFactory.addData(list);
    }

    public void setData(List<E> list) {
        mFactory.setData(list);
    }

    public List<E> getData() {
        return mFactory.getData();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        RecyclerView.ViewHolder viewHolder = mFactory.createViewHolder(viewGroup, type);
        // The factory returns null for a view type with no registered holder, so a blank
        // BaseHolder over a plain View is used instead and RecyclerView always gets a holder.
        if (viewHolder != null) {
            return viewHolder;
        }
        viewHolder = new BaseHolder<>(new View(mContext));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
        mFactory.bindViewHolder(viewHolder, pos, mOnItemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // A non-empty payload list means a partial update. It goes to the three-argument
        // bindHolder and leaves the click listener as it was; otherwise the full bind runs.
        if (payloads != null && !payloads.isEmpty()) {
            mFactory.bindViewHolder(holder, position, payloads);
        } else {
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return mFactory.getItemCount();
    }

    @Override
    public int getItemViewType(int pos) {
        return mFactory.getItemViewType(pos);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        mFactory.unBindViewHolder(holder);
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // The span lookup is installed only if the layout manager is already a GridLayoutManager
        // when the adapter is attached.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Position 0 and the last position take all spans and the others take one.
                    // With 3 spans and 10 items, positions 0 and 9 span 3 and positions 1 to 8
                    // span 1 each.
                    if (isHeader(position) || position == recyclerView.getAdapter().getItemCount() - 1) {

                        return gridLayoutManager.getSpanCount();

                    }

                    return 1;
                }
            });
        }
    }


    private boolean isHeader(int position) {
        return position == 0;
    }


}
