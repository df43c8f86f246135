/*
 * Draws an image inside a frame of four edge bitmaps that are stretched to fit. init sets padding
 * equal to the frame bands, so the image content sits inside them. onDraw paints the image first
 * and then draws the bands over the padding strips through drawShader, which reuses one Rect. On
 * detach, a DrawableCover drawable is told through detachFromWindow.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.tools.Util;

public class ShadowImageView extends ImageView {
	private Rect mTempRect;
	private Bitmap mLeftYy;
	private Bitmap mRightYy;
	private Bitmap mTopYy;
	private Bitmap mBottomYy;

	private int mShadowWidth;
	private int mShadowBottom;

	public ShadowImageView(Context context) {
		super(context);
		init(context);
	}

	public ShadowImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ShadowImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mLeftYy = VolleyLoader.getInstance().get(context, R.drawable.bookshelf_shader_left);
		mRightYy = VolleyLoader.getInstance().get(context, R.drawable.bookshelf_shader_right);
		mTopYy = VolleyLoader.getInstance().get(context, R.drawable.bookshelf_shader_top);
		mBottomYy = VolleyLoader.getInstance().get(context, R.drawable.bookshelf_shader_bottom);

		mShadowWidth = Util.dipToPixel(APP.getAppContext(), 3);
		mShadowBottom = Util.dipToPixel(APP.getAppContext(), 6);
		// The padding matches the band sizes, so the bands drawn in drawShader land only on the
		// padding strips. The bottom strip is thicker, from 6 rather than 3 passed to dipToPixel.
		setPadding(mShadowWidth, mShadowWidth, mShadowWidth, mShadowBottom);

		// FIT_XY stretches the image to fill the padded area exactly.
		setScaleType(ScaleType.FIT_XY);
		// Created once and reused for every band, so drawing allocates nothing.
		mTempRect = new Rect();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Runs after super, so the bands paint over the image's edges.
		drawShader(canvas);
	}

	/**
	 * Left and right bands run only between the top and bottom bands, while top and bottom take
	 * the full width and so own the corners. For example, a 100x150 view with 3px and 6px bands
	 * gives left (0,3)-(3,144) and bottom (0,144)-(100,150).
	 */
	protected void drawShader(Canvas canvas) {
		// left
		mTempRect.set(0, mShadowWidth, mShadowWidth, getHeight() - mShadowBottom);
		// A null source rect stretches the whole bitmap into mTempRect.
		canvas.drawBitmap(mLeftYy, null, mTempRect, null);

		// top
		mTempRect.set(0, 0, getWidth(), mShadowWidth);
		canvas.drawBitmap(mTopYy, null, mTempRect, null);

		// right
		mTempRect.set(getWidth() - mShadowWidth, mShadowWidth, getWidth(), getHeight() - mShadowBottom);
		canvas.drawBitmap(mRightYy, null, mTempRect, null);

		// bottom
		mTempRect.set(0, getHeight() - mShadowBottom, getWidth(), getHeight());
		canvas.drawBitmap(mBottomYy, null, mTempRect, null);

	}

	@Override
	protected void onDetachedFromWindow() {
		try {
			Drawable bg = getDrawable();
			// Only DrawableCover instances are notified, and any exception is printed so that
			// super still runs.
			if (bg instanceof DrawableCover) {
				DrawableCover dc = (DrawableCover) bg;
				if (dc != null) {
					dc.detachFromWindow();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDetachedFromWindow();
	}
}
