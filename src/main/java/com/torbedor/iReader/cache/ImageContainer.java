/*
 * Carries one loaded bitmap to ImageListener callbacks, together with the local path used as its
 * cache key and the URL it was fetched from.
 */
package com.torbedor.iReader.cache;

import android.graphics.Bitmap;

/**
 * 一次图片加载的结果
 */
public class ImageContainer {
	public Bitmap mBitmap;
	/** 缓存key, 即图片的本地路径 */
	public String mCacheKey;
	/** 图片的下载地址 */
	public String mRequestUrl;

	public ImageContainer(Bitmap bitmap, String cacheKey, String requestUrl) {
		mBitmap = bitmap;
		mCacheKey = cacheKey;
		mRequestUrl = requestUrl;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}
}
