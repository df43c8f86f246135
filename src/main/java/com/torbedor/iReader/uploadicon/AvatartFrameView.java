package com.torbedor.iReader.uploadicon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.torbedor.iReader.cache.VolleyLoader;

/**
 * A round avatar with a thin frame around it: the picture is cut to a circle and drawn in the
 * largest square of the view inside its padding; the frame is a ring at that circle's edge.
 * Subclasses draw the picture their own way through drawImage and drawFrame.
 */
public class AvatartFrameView extends View {

    /** The frame's colour and width (px) */
    private static final int FRAME_COLOR = 0x1A000000;
    private static final float FRAME_WIDTH_DIP = 1f;

    /** The picture, already cut to a circle */
    protected Bitmap mBitmap;
    /** Where the picture is drawn */
    protected RectF mRect;
    /** The frame's paint */
    protected Paint mPaint;

    public AvatartFrameView(Context context) {
        super(context);
        init();
    }

    public AvatartFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AvatartFrameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        mRect = new RectF();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(FRAME_COLOR);
        mPaint.setStrokeWidth(FRAME_WIDTH_DIP * getResources().getDisplayMetrics().density);
    }

    protected static boolean isRecycled(Bitmap bitmap) {
        return bitmap == null || bitmap.isRecycled();
    }

    public void setImageBitmap(Bitmap bm) {
        mBitmap = isRecycled(bm) ? null : toCircle(bm);
        invalidate();
    }

    public void setImageResource(int resId) {
        setImageBitmap(VolleyLoader.getInstance().get(getContext(), resId));
    }

    /**
     * A copy of bitmap cut to the circle of its shorter side; the bitmap itself when that fails.
     */
    private static Bitmap toCircle(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        try {
            Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(circle);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            float left = (size - bitmap.getWidth()) / 2f;
            float top = (size - bitmap.getHeight()) / 2f;
            canvas.drawBitmap(bitmap, left, top, paint);
            return circle;
        } catch (Throwable e) {
            return bitmap;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float width = w - getPaddingLeft() - getPaddingRight();
        float height = h - getPaddingTop() - getPaddingBottom();
        float side = Math.max(Math.min(width, height), 0);
        float left = getPaddingLeft() + (width - side) / 2f;
        float top = getPaddingTop() + (height - side) / 2f;
        mRect.set(left, top, left + side, top + side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawImage(canvas);
        drawFrame(canvas);
    }

    /**
     * Draws the picture; false when there was none to draw.
     */
    protected boolean drawImage(Canvas canvas) {
        if (isRecycled(mBitmap)) {
            return false;
        }
        canvas.drawBitmap(mBitmap, null, mRect, null);
        return true;
    }

    protected void drawFrame(Canvas canvas) {
        if (mRect.width() <= 0 || Color.alpha(mPaint.getColor()) == 0) {
            return;
        }
        float inset = mPaint.getStrokeWidth() / 2f;
        canvas.drawCircle(mRect.centerX(), mRect.centerY(), mRect.width() / 2f - inset, mPaint);
    }
}
