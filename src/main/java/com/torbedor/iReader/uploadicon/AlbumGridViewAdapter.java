/*
 * Supplies the picker's album grid, building each cell in code: a cover over a one-line name and
 * count. Cells are recycled through a ViewHolder kept in the view's tag. Size, text, thumbnail and
 * click listener are set again on every bind, because they depend on the parent's width and the
 * row's album. Each cell opens its album through AlbumOnClickListner with TYPE_ALBUM and the row
 * position.
 */
package com.torbedor.iReader.uploadicon;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The picker's albums, two to a row: the cover (the album's newest photo) with the album's name
 * and photo count under it. A tap opens the album.
 */
public class AlbumGridViewAdapter extends BaseAdapter {

    private final Activity mActivity;
    private final ArrayList<Album> mAlbums;
    private final int mPadding;

    public AlbumGridViewAdapter(Activity activity, ArrayList<Album> albums) {
        mActivity = activity;
        mAlbums = albums;
        mPadding = UploadIconUtil.dipToPixel(8);
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mAlbums == null ? 0 : mAlbums.size();
    }

    @Override
    public Album getItem(int position) {
        return mAlbums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // On first use the cell is built and its holder stored in the tag; a recycled cell just
        // reads the holder back.
        if (convertView == null) {
            LinearLayout layout = new LinearLayout(mActivity);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(mPadding, mPadding, mPadding, mPadding);
            holder = new ViewHolder();
            holder.mCover = new ImageView(mActivity);
            holder.mCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.mCover.setBackgroundColor(Color.LTGRAY);
            holder.mName = new TextView(mActivity);
            holder.mName.setSingleLine();
            holder.mName.setEllipsize(TextUtils.TruncateAt.END);
            holder.mName.setGravity(Gravity.CENTER_VERTICAL);
            holder.mName.setTextColor(Color.DKGRAY);
            holder.mName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            layout.addView(holder.mCover);
            layout.addView(holder.mName, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    UploadIconUtil.dipToPixel(32)));
            layout.setTag(holder);
            convertView = layout;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The cover height is set on every bind, so a cell reused after the grid's width changes
        // still gets the right size.
        int size = itemSize(parent);
        holder.mCover.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        Album album = getItem(position);
        // A null name shows as empty, so an album named Trips with 12 photos reads "Trips (12)"
        // and an unnamed one " (12)".
        holder.mName.setText((album.mAlbumName == null ? "" : album.mAlbumName) + " (" + album.mCount + ")");
        UploadIconUtil.loadThumbnail(holder.mCover, album.mCoverUrl, size);
        // A new listener on every bind keeps a recycled cell from opening the album it showed
        // before.
        convertView.setOnClickListener(new AlbumOnClickListner(mActivity, album, AlbumOnClickListner.TYPE_ALBUM, position));
        return convertView;
    }

    /** The cover's side: a column's width less the padding. */
    private int itemSize(ViewGroup parent) {
        // A GridView parent gives its column count, at least 1; any other parent is taken as two
        // columns.
        int columns = parent instanceof GridView ? Math.max(((GridView) parent).getNumColumns(), 1) : 2;
        // Before layout the parent's width is 0, so the screen width stands in.
        int width = parent.getWidth() > 0 ? parent.getWidth() : mActivity.getResources().getDisplayMetrics().widthPixels;
        // With 1080 px over 2 columns and 24 px padding, 540 - 48 gives 492; the result is never
        // below 1.
        return Math.max(width / columns - mPadding * 2, 1);
    }

    private static class ViewHolder {
        ImageView mCover;
        TextView mName;
    }
}
