package com.torbedor.iReader.uploadicon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.vellelor.iReaderFree.R;

/**
 * The crop frame of the avatar edit screen: a square in the middle, the rest masked. getRect()
 * is the square in the view's coordinates (the picture's view lies under it at the same place);
 * the same Rect is kept up to date as the view's size changes.
 */
public class AlbumBorderView extends View {

    private static final int MARGIN_DIP = 20;

    private final Rect mRect = new Rect();
    private final Paint mMaskPaint = new Paint();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mMargin;

    public AlbumBorderView(Context context) {
        super(context);
        init();
    }

    public AlbumBorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AlbumBorderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mMargin = (int) (MARGIN_DIP * dm.density);
        mMaskPaint.setColor(getResources().getColor(R.color.barcode_viewfinder_mask_color));
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(Math.max(1f, dm.density));
    }

    /**
     * The crop square; before the first layout it is worked out from the screen's size.
     */
    public Rect getRect() {
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            width = dm.widthPixels;
            height = dm.heightPixels;
        }
        updateRect(width, height);
        return mRect;
    }

    private void updateRect(int width, int height) {
        int side = Math.max(Math.min(width, height) - mMargin * 2, 1);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        mRect.set(left, top, left + side, top + side);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateRect(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0, 0, width, mRect.top, mMaskPaint);
        canvas.drawRect(0, mRect.top, mRect.left, mRect.bottom, mMaskPaint);
        canvas.drawRect(mRect.right, mRect.top, width, mRect.bottom, mMaskPaint);
        canvas.drawRect(0, mRect.bottom, width, height, mMaskPaint);
        canvas.drawRect(mRect, mBorderPaint);
    }
}
