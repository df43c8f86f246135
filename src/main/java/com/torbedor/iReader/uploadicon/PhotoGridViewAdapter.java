/*
 * Shows the photos of one album as square thumbnails in a grid. Each cell's side is worked out
 * from the grid's current width and column count. The thumbnail is loaded through
 * UploadIconUtil.loadThumbnail. Each cell gets its own AlbumOnClickListner of TYPE_PHOTO, so a tap
 * sends the photo to the screen's handler.
 */
package com.torbedor.iReader.uploadicon;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * The photos of one album as square thumbnails, as many to a row as the grid's columns. A tap
 * picks the photo.
 */
public class PhotoGridViewAdapter extends BaseAdapter {

    private final Activity mActivity;
    private final ArrayList<Album> mPhotos;
    private final GridView mGridView;

    public PhotoGridViewAdapter(Activity activity, ArrayList<Album> photos, GridView gridView) {
        mActivity = activity;
        mPhotos = photos;
        mGridView = gridView;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid simply shows no cells.
        return mPhotos == null ? 0 : mPhotos.size();
    }

    @Override
    public Album getItem(int position) {
        return mPhotos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // A recycled cell keeps the scale type and background it was given when it was created, so
        // only new cells set them.
        if (convertView instanceof ImageView) {
            imageView = (ImageView) convertView;
        } else {
            imageView = new ImageView(mActivity);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setBackgroundColor(Color.LTGRAY);
        }
        int size = itemSize();
        // The height is set again on every bind, because the grid's width, and so the cell size,
        // may have changed since the cell was made.
        imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));

        Album photo = getItem(position);
        UploadIconUtil.loadThumbnail(imageView, photo.mCoverUrl, size);
        // A new listener on every bind, so a recycled cell picks the photo now at this position
        // and not the one it showed before.
        imageView.setOnClickListener(new AlbumOnClickListner(mActivity, photo, AlbumOnClickListner.TYPE_PHOTO, position));
        return imageView;
    }

    /** A column's width: the grid's width less its padding and spacing, by its columns. */
    private int itemSize() {
        int columns = Math.max(mGridView.getNumColumns(), 1);
        // Before the grid is laid out its width is 0, so the screen width stands in for it.
        int width = mGridView.getWidth() > 0 ? mGridView.getWidth() : mActivity.getResources().getDisplayMetrics().widthPixels;
        width -= mGridView.getPaddingLeft() + mGridView.getPaddingRight()
                + mGridView.getHorizontalSpacing() * (columns - 1);
        // For example, width 1080, no padding, spacing 10 and 3 columns: 1080 - 20 = 1060, and
        // 1060 / 3 = 353 px; the result is never below 1.
        return Math.max(width / columns, 1);
    }
}
