/*
 * Image callback that draws a loaded bitmap into one cell of a BookShelfCoverView; it ignores a
 * missing or recycled bitmap, ignores a result whose cache key differs from the path it asked for,
 * and does nothing on error.
 */
package com.torbedor.iReader.bookshelf.ui.widget;

import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.tools.BitmapUtil;

/**
 * Puts a fetched member cover into cell index of a folder cover, if it is the cover asked for.
 */
class CoverLoadCallback implements ImageListener {
    final BookShelfCoverView coverView;
    final String path;
    final int index;

    CoverLoadCallback(BookShelfCoverView coverView, String path, int index) {
        this.coverView = coverView;
        this.path = path;
        this.index = index;
    }

    @Override
    public void onResponse(ImageContainer response, boolean isImmediate) {
        if (response == null || BitmapUtil.isNullOrRecycled(response.mBitmap)) {
            return;
        }
        // A null cache key is accepted. A different key means the result belongs to another image
        // and must not overwrite this cell.
        if (response.mCacheKey != null && !response.mCacheKey.equals(path)) {
            return;
        }
        coverView.setCoverBitmap(response.mBitmap, index);
        // postInvalidate is used because it can request the redraw from any thread.
        coverView.postInvalidate();
    }

    @Override
    public void onErrorResponse(ErrorVolley error) {
    }
}
