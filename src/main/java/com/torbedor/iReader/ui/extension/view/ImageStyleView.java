/*
 * Draws the preview swatch for a reading theme. onDraw fills the view with a bitmap, either tiled
 * from the top-left or stretched to the full size. Without a usable bitmap it fills with a plain
 * color instead, optionally clipped to rounded corners. The border drawable is drawn on top only
 * while the swatch is selected. Each setter stores its value and invalidates, and setIsSelect also
 * switches the border into or out of the selected state so a state-list border can change its
 * look.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 阅读主题的预览块：底色或底图，选中时画边框
 */
public class ImageStyleView extends View {

    private final boolean mRound;
    private Bitmap mBitmap;
    private boolean mTile;
    private int mColor;
    private boolean mIsSelect;
    private Drawable mBorderDrawable;
    /**
     * Bitmap filtering smooths the image when it is stretched to the view size.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF mRect = new RectF();

    /**
     * @param round 是否画圆角
     */
    public ImageStyleView(Context context, boolean round) {
        super(context);
        mRound = round;
    }

    /**
     * @param tile 底图是否平铺（否则拉伸）
     */
    public void setBitmap(Bitmap bitmap, boolean tile) {
        mBitmap = bitmap;
        mTile = tile;
        invalidate();
    }

    public void setColor(int color) {
        mColor = color;
        invalidate();
    }

    public void setBorderDrawable(Drawable drawable) {
        mBorderDrawable = drawable;
        invalidate();
    }

    public void setIsSelect(boolean select) {
        mIsSelect = select;
        if (mBorderDrawable != null) {
            // An empty state array returns a state-list drawable to its default item.
            mBorderDrawable.setState(select ? new int[]{android.R.attr.state_selected} : new int[0]);
        }
        invalidate();
    }

    public boolean isSelect() {
        return mIsSelect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Corner radius is 4 dp, so 8 px at density 2.0; zero means square corners and no clip
        // path.
        float radius = mRound ? getResources().getDisplayMetrics().density * 4 : 0;
        mRect.set(0, 0, getWidth(), getHeight());
        // Saved before clipping so restore drops the clip before the border is drawn, leaving the
        // border's corners unclipped.
        canvas.save();
        if (radius > 0) {
            android.graphics.Path path = new android.graphics.Path();
            path.addRoundRect(mRect, radius, radius, android.graphics.Path.Direction.CW);
            canvas.clipPath(path);
        }
        // A recycled bitmap cannot be drawn, so that case falls back to the plain color.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            if (mTile) {
                // Tiles start at the top-left and the last row and column run past the edges; a 40
                // px tile in a 100 px wide view is drawn at x 0, 40 and 80.
                for (int x = 0; x < getWidth(); x += mBitmap.getWidth()) {
                    for (int y = 0; y < getHeight(); y += mBitmap.getHeight()) {
                        canvas.drawBitmap(mBitmap, x, y, mPaint);
                    }
                }
            } else {
                canvas.drawBitmap(mBitmap, null, mRect, mPaint);
            }
        } else {
            canvas.drawColor(mColor);
        }
        canvas.restore();
        if (mIsSelect && mBorderDrawable != null) {
            mBorderDrawable.setBounds(0, 0, getWidth(), getHeight());
            mBorderDrawable.draw(canvas);
        }
    }
}
