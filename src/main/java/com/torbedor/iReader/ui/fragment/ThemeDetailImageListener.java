/*
 * Puts a loaded preview image into the theme detail fragment's preview list at the position given
 * at construction. A response is used only when its bitmap is not recycled and its cache key
 * equals this listener's key. That way an image answering a different request never lands in this
 * slot. After the drawable is replaced the adapter is told to redraw. Errors are ignored, so the
 * slot keeps whatever it held before.
 */
package com.torbedor.iReader.ui.fragment;

import android.graphics.drawable.BitmapDrawable;

import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.tools.BitmapUtil;

class ThemeDetailImageListener implements ImageListener {
    final ThemeDetailFragment fragment;
    final String cacheKey;
    final int position;

    ThemeDetailImageListener(ThemeDetailFragment fragment, String cacheKey, int position) {
        this.fragment = fragment;
        this.cacheKey = cacheKey;
        this.position = position;
    }

    @Override // com.torbedor.iReader.cache.ImageListener
    public void onResponse(ImageContainer imageContainer, boolean isImmediate) {
        if (!BitmapUtil.isRecycled(imageContainer.mBitmap) && imageContainer.mCacheKey.equals(cacheKey)) {
            fragment.previewDrawables.set(position, new BitmapDrawable(imageContainer.getBitmap()));
            fragment.previewAdapter.notifyDataSetChanged();
        }
    }

    @Override // com.torbedor.iReader.cache.ImageListener
    public void onErrorResponse(ErrorVolley volleyError) {
    }
}
