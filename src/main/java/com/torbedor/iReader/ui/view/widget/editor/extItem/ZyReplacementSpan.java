/*
 * Abstract base for block spans in the editor. Each one reports a full-width size to the text
 * layout and draws a card with a close icon and an optional selection tint. getSize stretches the
 * line's font metrics to fit the card height. draw places the card, records its on-canvas
 * rectangle in mLocationInEditText, calls the subclass's drawInner and then overlays the close
 * icon and the selection tint. The touch methods hit-test the close icon against the rectangle
 * from the last draw, so they only work after the span has been drawn. Redraws and close clicks go
 * out through Callback.
 */
package com.torbedor.iReader.ui.view.widget.editor.extItem;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.style.ReplacementSpan;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.editor.emot.ZyEditorUiUtil;
import com.torbedor.read.iReader.plugin.R;

public abstract class ZyReplacementSpan extends ReplacementSpan {

    /**
     * 绘制时的位置偏移
     */
    private static final int VERTICAL_OFFSET = Util.dipToPixel2(6);
    /**
     * Subtracted from the space below the baseline in getSize, so the line extends less below the
     * baseline than above it.
     */
    private static final int DESCENT_OFFSET = Util.dipToPixel2(4);

    protected static final int EDITTEXT_PADDING_HOR = Util.dipToPixel2(20);
    protected final static int MARGIN_CLOSE = Util.dipToPixel2(3);
    protected final static int MARGIN_BG_HOR = Util.dipToPixel2(5);

    protected Callback mCallback;
    private int marginHor;
    /**
     * The width reported to the layout. marginHor centers a narrower card inside it.
     */
    public  int mTotalWidth;
    private Bitmap closeIcon;
    /**
     * Rewritten on every draw, in the coordinates of the canvas passed to draw. It is used for
     * close-icon hit tests.
     */
    protected Rect mLocationInEditText;

    /**
     * Cached by getSize and read by draw, which falls back to the paint if getSize has not run.
     */
    private Paint.FontMetricsInt fontMetrics;

    private boolean selected;
    private Paint selectedPaint;

    public interface Callback {
        void invalidate(ZyReplacementSpan span);

        void clickClose(ZyReplacementSpan span);
    }

    public ZyReplacementSpan() {
        //UI规范显示要比控件宽点，超出的距离由marginHor来控制
        mTotalWidth = ZyEditorUiUtil.getDisplayWidth() - EDITTEXT_PADDING_HOR * 2 - 1;
        // This runs before any subclass constructor body. A subclass getWidth must therefore not
        // depend on its own instance fields.
        initMarginHor();
        mLocationInEditText = new Rect();
        selectedPaint = new Paint();
        selectedPaint.setColor(APP.getResources().getColor(R.color.color_264a90e2));
        closeIcon = VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.zyeditor_span_close);
    }

    public void initMarginHor() {
        // Half the surplus goes on each side. With mTotalWidth 320 dp - 1 px and a 310 dp card,
        // marginHor is (10 dp - 1 px) / 2.
        if (mTotalWidth > getWidth()) {
            marginHor = (mTotalWidth - getWidth()) / 2;
        } else {
            marginHor = 0;
        }
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    //选中状态变化时刷新
    public void setSelected(boolean select) {
        // Only a real change triggers a redraw.
        if (selected != select) {
            selected = select;
            if (mCallback != null) {
                mCallback.invalidate(this);
            }
        }
    }

    private boolean isCloseHit(int x, int y) {
        // The hit box covers the icon plus its margin on both sides, measured from the card's
        // top-right corner. Its edges are excluded by the strict comparisons.
        return closeIcon != null &&
                x > (mLocationInEditText.right - 2 * getCloseMarginRight() - closeIcon.getWidth()) && x < (mLocationInEditText.right) &&
                y > (mLocationInEditText.top) && y < (mLocationInEditText.top + 2 * getCloseMarginTop() + closeIcon.getHeight());
    }

    /**
     * 是否应该拦截Touch事件
     *
     * @return true拦截该段Touch事件，不继续分发
     */
    public boolean interceptTouchEvent(int x, int y) {
        // Without a callback nothing is intercepted, so touches pass through.
        return mCallback != null && isCloseHit(x, y);
    }

    /**
     * 处理Touch事件
     *
     * @return true消耗Touch事件
     */
    public boolean handleTouchEvent(int x, int y) {
        if (mCallback != null && isCloseHit(x, y)) {
            mCallback.clickClose(this);
            return true;
        }
        return false;
    }

    /**
     * 返回Span的大小
     */
    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, @IntRange(from = 0) int start, @IntRange(from = 0) int end, @Nullable Paint.FontMetricsInt fm) {
        fontMetrics = paint.getFontMetricsInt();

        if (fm != null) {

            // For a 76 dp card, ascent is 38+6 = 44 dp above the baseline and descent is 44-4 = 40
            // dp below it. That gives an 84 dp line.
            int bottom = (getHeight() / 2 + VERTICAL_OFFSET);
            int top = (getHeight() / 2 + VERTICAL_OFFSET - DESCENT_OFFSET);

            fm.top = -bottom;
            fm.ascent = -bottom;

            fm.descent = top;
            fm.bottom = top;
        }
        // The width does not depend on text or paint, so every span of this kind takes the same
        // width.
        return mTotalWidth;
    }


    /**
     * 绘制内容
     *
     * @param text     文本内容
     * @param start    该Span起始位置
     * @param end      该Span中止位置
     * @param x        该Span绘制的x
     * @param top      当前行顶部
     * @param y        当前行基线
     * @param bottom   当前行底部
     */
    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, @IntRange(from = 0) int start, @IntRange(from = 0) int end, float x, int top, int y, int bottom, @NonNull Paint paint) {

        if (fontMetrics == null) {
            fontMetrics = paint.getFontMetricsInt();
        }

        // Puts the card's bottom at baseline plus descent. It is clamped so the card never starts
        // above the line top, then shifted down by VERTICAL_OFFSET.
        int positionY = y + fontMetrics.descent - getHeight();

        if (positionY < top) {
            positionY = top;
        }

        positionY += VERTICAL_OFFSET;

        // Paired with restore at the end so the translation does not affect later text drawing.
        canvas.save();

        canvas.translate(x + marginHor, positionY);

        // Recorded before drawInner so that touch hit tests match where the card is drawn.
        mLocationInEditText.left = (int) (x + marginHor);
        mLocationInEditText.top = positionY;
        mLocationInEditText.right = mLocationInEditText.left + getWidth();
        mLocationInEditText.bottom = mLocationInEditText.top + getHeight();

        // The canvas origin is now the card's top-left corner.
        drawInner(canvas, text, start, end, x, top, y, bottom, paint);

        if (closeIcon != null && !closeIcon.isRecycled()) {
            // The icon sits one margin in from the right and top edges.
            canvas.drawBitmap(closeIcon, getWidth() - getCloseMarginRight() - closeIcon.getWidth(), getCloseMarginTop(), paint);
        }

        if (selected) {
            // Drawn last so the tint covers the content and the close icon.
            canvas.drawRect(0, 0, getWidth(), getHeight(), selectedPaint);
        }

        canvas.restore();
    }


    /**
     * The card height in pixels. getSize uses it for line metrics and draw uses it for placement.
     */
    public abstract int getHeight();

    public abstract int getWidth();

    public abstract void drawInner(@NonNull Canvas canvas, CharSequence text, @IntRange(from = 0) int start, @IntRange(from = 0) int end, float x, int top, int y, int bottom, @NonNull Paint paint);

    /**
     * These margins position the close icon and also set the padding of its touch area.
     */
    public abstract int getCloseMarginTop();

    public abstract int getCloseMarginRight();

}
