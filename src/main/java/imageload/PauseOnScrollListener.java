/*
 * Wraps a list scroll listener: scroll state changes pause or resume the image loader, and every
 * event is then passed on to the external listener, which may be null.
 */
package imageload;

import android.widget.AbsListView;

import com.torbedor.iReader.cache.ImageLoader;

/**
 * 列表滑动时暂停图片加载, 停止后恢复; 事件继续交给外部的监听
 */
public class PauseOnScrollListener implements AbsListView.OnScrollListener {
	private final ImageLoader mImageLoader;
	private final boolean mPauseOnScroll;
	private final boolean mPauseOnFling;
	private final AbsListView.OnScrollListener mExternalListener;

	public PauseOnScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling,
			AbsListView.OnScrollListener customListener) {
		mImageLoader = imageLoader;
		mPauseOnScroll = pauseOnScroll;
		mPauseOnFling = pauseOnFling;
		mExternalListener = customListener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mImageLoader != null) {
			switch (scrollState) {
				case SCROLL_STATE_IDLE:
					// Resumes on idle regardless of the flags, so loading restarts whenever the
					// list stops.
					mImageLoader.resume();
					break;
				case SCROLL_STATE_TOUCH_SCROLL:
					if (mPauseOnScroll) {
						// Touch scrolling pauses only when pauseOnScroll was set; fling is
						// governed separately by pauseOnFling.
						mImageLoader.pause();
					}
					break;
				case SCROLL_STATE_FLING:
					if (mPauseOnFling) {
						mImageLoader.pause();
					}
					break;
				default:
					break;
			}
		}
		// Forwarded after the loader has been updated.
		if (mExternalListener != null) {
			mExternalListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mExternalListener != null) {
			mExternalListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
