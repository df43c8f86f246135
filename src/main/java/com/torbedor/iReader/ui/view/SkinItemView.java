/*
 * Draws a theme tile: either the loaded bitmap or a default placeholder in a cover area above a
 * bottom strip that is left unpainted, plus a translucent overlay while pressed. onMeasure fixes a
 * 462:360 cover plus the strip, onSizeChanged derives both rects from that size, and onTouchEvent
 * sets flags that onDraw reads.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

public class SkinItemView extends View {
	/**
	 * Field initializers run after the super constructor, so getContext is usable here.
	 */
	private final int BOTTOM_TEXT_HEIGHT = Util.dipToPixel(getContext(), 36);
	private Rect mCoverRect;
	private Rect mRect;
	private Bitmap mLoadBitmap;
	private Bitmap mDefaultBitmap;
	private Paint mPaint;
	private Paint mTouchPaint;
	private boolean mIsTouch;
	private boolean mIsOutOfRegion;

	public SkinItemView(Context context) {
		super(context);
		init(context);
	}

	public SkinItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SkinItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mCoverRect = new Rect();
		mRect = new Rect();
		mDefaultBitmap = VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.theme_list_default);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);

		mTouchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// An alpha of 0x19 (25/255) gives roughly 10% black.
		mTouchPaint.setColor(0x19000000);
		mTouchPaint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int windowWidth = 0;

		if (widthMode == MeasureSpec.EXACTLY) {
			// Parent has told us how big to be. So be it.
			windowWidth = widthSize;
		} else {
			// 计算匹配两张的宽度
			windowWidth = DeviceInfor.DisplayWidth() * (240 + 222) / 1080;
			if (widthMode == MeasureSpec.AT_MOST) {
				windowWidth = Math.min(widthSize, windowWidth);
			}
		}

		// cover 462 * 360
		int coverheight = windowWidth * 360 / 462;
		LOG.E("onMeasure", "SkinImageView onMeasure width:" + windowWidth + " height:" + coverheight);
		setMeasuredDimension(windowWidth, coverheight + BOTTOM_TEXT_HEIGHT);
	}

	public void setBitmap(Bitmap bitmap) {
		// A null bitmap makes onDraw fall back to mDefaultBitmap.
		mLoadBitmap = bitmap;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The cover rect leaves out the bottom strip. mRect spans the whole view for both the
		// overlay and the hit test.
		mCoverRect.set(0, 0, getWidth(), getHeight() - (BOTTOM_TEXT_HEIGHT));
		mRect.set(0, 0, getWidth(), getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mLoadBitmap != null) {
			canvas.drawBitmap(mLoadBitmap, null, mCoverRect, mPaint);
		} else {
			canvas.drawBitmap(mDefaultBitmap, null, mCoverRect, mPaint);
		}
		if (mIsTouch && !mIsOutOfRegion) {
			canvas.drawRect(mRect, mTouchPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			mIsTouch = true;
			mIsOutOfRegion = false;
			invalidate();
		}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_OUTSIDE: {
			mIsTouch = false;
			invalidate();
		}
			break;
		case MotionEvent.ACTION_MOVE: {
			mIsTouch = true;
			// The |= makes leaving sticky: once a move goes outside, the overlay stays hidden even
			// if the finger returns, until the next ACTION_DOWN resets it. The view-local
			// coordinates match mRect, which sits at the origin.
			mIsOutOfRegion |= !mRect.contains((int) event.getX(), (int) event.getY());
			invalidate();
		}
			break;
		default:
			break;
		}

		// Pressed state and click handling stay with the superclass.
		return super.onTouchEvent(event);
	}

}
