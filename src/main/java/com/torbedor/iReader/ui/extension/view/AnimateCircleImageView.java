/*
 * Draws a circular avatar that fades from a default image to the loaded bitmap. Callers set the
 * image through setImageBitmap or setImageResource with an anim flag, and needAnimation then
 * starts a 300 ms AlphaAnimation. That animation's applyTransformation stores its progress in
 * mInterpolatedTime and requests a redraw. On each frame, drawImage reads that progress to paint
 * the default image underneath and the real bitmap on top at a matching alpha, while drawFrame
 * applies the same mask tint to the frame. setDefBitmap clips the default image to a circle once,
 * before any drawing uses it.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.ui.animation.IreaderAnimation;
import com.torbedor.iReader.uploadicon.AvatartFrameView;

/** 头像带渐显动画 */
public class AnimateCircleImageView extends AvatartFrameView {

	/**
	 * Set after the first requestLayout and never cleared in this class, so later calls no longer
	 * reach the superclass.
	 */
	private boolean mIsRequestLayoutCalled = false;
    protected AlphaAnimation mAlphaAnimation;
    /**
     * Only forwards the animation's progress into the view; cancel zeroes that progress so the
     * next draw starts from the default image.
     */
    private class AlphaAnimation extends IreaderAnimation {
		
		@Override
		public void initialize() {
			super.initialize();
		}
		
		@Override
		protected void applyTransformation(float interpolatedTime) {
			super.applyTransformation(interpolatedTime);
			
			mInterpolatedTime = interpolatedTime;
			postInvalidate();
		}
		
		@Override
		public void cancel() {
			super.cancel();
			mInterpolatedTime = 0f;
		}
	}
    /** 动画因子 */
    protected float mInterpolatedTime;
    /** 默认显示图片 */
    protected Bitmap mDefaultBitmap;
    /** 默认图是否为外部共享的源图 */
    private boolean mDefaultBitmapShared = false;
    protected Paint mSourcePaint;
	public AnimateCircleImageView(Context context) {
		super(context);
	}
	
	public AnimateCircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnimateCircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/** 遮罩色 */
    protected int mMaskColor = Color.TRANSPARENT;
    
    public void setMaskColor(int color) {
    	mMaskColor = color;
    }

	@Override
	protected void init() {
		super.init();
		mSourcePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}
	
	@Override
	protected boolean drawImage(Canvas canvas) {
		boolean result = false;
		if (mBitmap == null && mDefaultBitmap == null) {
			return result;
		}
		
		// Lets the animation advance before mInterpolatedTime is read below.
		if (mAlphaAnimation != null) {
			mAlphaAnimation.onCallDraw(this);
		}
		
        // With a usable bitmap and no running animation, progress is forced to 1, so the bitmap is
        // fully opaque and the default image is skipped.
        if (!isRecycled(mBitmap) && (mAlphaAnimation == null || mAlphaAnimation.hasEnded())) {
        	mInterpolatedTime = 1f;
        }
        
        // The default image stays visible underneath until the fade reaches 1.
        if (mInterpolatedTime < 1f && !isRecycled(mDefaultBitmap)) {
        	canvas.drawBitmap(mDefaultBitmap, null, mRect, null);
        	result = true;
        }
        
        if (mInterpolatedTime >= 0 && !isRecycled(mBitmap)) {
        	if (mMaskColor != Color.TRANSPARENT) {
        		mSourcePaint.setColorFilter(new PorterDuffColorFilter(mMaskColor, Mode.SRC_ATOP));
        	} else {
        		mSourcePaint.setColorFilter(null);
        	}
        	
        	// The alpha value is truncated, so a progress of 0.3 gives an alpha of 76.
        	mSourcePaint.setAlpha((int) (mInterpolatedTime * 255));
        	canvas.drawBitmap(mBitmap, null, mRect, mSourcePaint);
        	result = true;
        }
        
        return result;
	}
	
	@Override
	protected void drawFrame(Canvas canvas) {
		if (mMaskColor != Color.TRANSPARENT) {
    		mPaint.setColorFilter(new PorterDuffColorFilter(mMaskColor, Mode.SRC_ATOP));
    	} else {
    		mPaint.setColorFilter(null);
    	}
		// The tint is set on mPaint before the superclass draws the frame.
		super.drawFrame(canvas);
	}

	/**
	 * Animation state is reset first, so a new image starts at progress 0; without anim, drawImage
	 * then forces the progress to 1.
	 */
	public void setImageBitmap(Bitmap bm, boolean anim) {
		needAnimation(anim);
		super.setImageBitmap(bm);
	}
	
	public void setImageResource(int resId, boolean anim) {
		needAnimation(anim);
		super.setImageResource(resId);
	}

	/** 设置默认显示图 */
	public void setDefBitmap(int defBitmap) {
		Bitmap bitmap = VolleyLoader.getInstance().get(getContext(), defBitmap);
		setupDefaultBitmap(bitmap);
	}
	
	protected void setupDefaultBitmap(Bitmap bitmap) {
		// A null bitmap keeps the current default image.
		if (bitmap == null) {
			return;
		}
		
		// The previous default image is recycled here unless it is the shared source image, so callers must not keep using it.
		if (mDefaultBitmap != null && !mDefaultBitmapShared && !mDefaultBitmap.isRecycled()) {
			mDefaultBitmap.recycle();
			mDefaultBitmap = null;
		}
		
		try {
			mDefaultBitmapShared = false;
			// For a 100x80 source, the circle is centred at (50,40) with radius 40; SRC_IN then
			// keeps source pixels only inside that circle.
			mDefaultBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
			Paint mask = new Paint();
			mask.setAntiAlias(true);

			// 绘制圆形遮罩
			Canvas canvas = new Canvas(mDefaultBitmap);
			canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2, mask);
			mask.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
			
			// 取交集
			if (mMaskColor != Color.TRANSPARENT) {
	    		mask.setColorFilter(new PorterDuffColorFilter(mMaskColor, Mode.SRC_ATOP));
	    	}
			
			canvas.drawBitmap(bitmap, null, new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), mask);
		} catch (Throwable e) {
			// If allocation or drawing fails, the unclipped source is used directly and flagged as
			// shared, so this class never recycles it.
			mDefaultBitmap = bitmap;
			mDefaultBitmapShared = true;
		}
	}
	
	@Override
	public void requestLayout() {
		if (!mIsRequestLayoutCalled) {
			super.requestLayout();
			mIsRequestLayoutCalled = true;
		}
	}

	private void needAnimation(boolean anim) {
		// Any running fade is cancelled and progress is reset to 0 before a new fade may start.
		resetAnimation();
		if (anim) {
			mAlphaAnimation = new AlphaAnimation();
			mAlphaAnimation.setDuration(300);
			mAlphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
			mAlphaAnimation.start();
		}
	}
	
	public void resetAnimation() {
		if (mAlphaAnimation != null) {
			mAlphaAnimation.cancel();
			mAlphaAnimation = null;
		}
		mInterpolatedTime = 0f;
	}
}
