package com.torbedor.iReader.cache;

import com.torbedor.iReader.cache.base.ErrorVolley;

/**
 * 图片加载回调, 在主线程回调
 */
public interface ImageListener {
	/**
	 * @param isImmediate true 表示取自内存缓存, 在调用 get 时同步回调
	 */
	void onResponse(ImageContainer response, boolean isImmediate);

	void onErrorResponse(ErrorVolley error);
}
