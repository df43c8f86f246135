package com.torbedor.iReader.ui.view.widget.editor;

import android.widget.ImageView;

import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.base.ErrorVolley;

/**
 * Sets the loaded emot or pack icon only if the view still waits for that path (its tag), so a
 * reused view does not show another item's icon.
 */
final class EmotIconImageListener implements ImageListener {
	final ImageView imgView;
	
	EmotIconImageListener(ImageView imgView)
	{
		this.imgView = imgView;
	}
	
	@Override
	public void onResponse(ImageContainer response, boolean isImmediate)
	{
		if (response == null || response.mBitmap == null || response.mBitmap.isRecycled())
		{
			return;
		}
		Object tag = imgView.getTag();
		if (tag != null && tag.equals(response.mCacheKey))
		{
			imgView.setImageBitmap(response.mBitmap);
		}
	}
	
	@Override
	public void onErrorResponse(ErrorVolley error)
	{
	}
}
