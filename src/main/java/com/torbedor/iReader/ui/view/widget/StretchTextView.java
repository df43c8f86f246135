/*
 * A TextView that shows a limited number of lines when collapsed and every line when spread. The
 * setMaxLines override records the collapsed limit, and setIsSpread switches the real limit
 * between that value and Integer.MAX_VALUE. When isOverflow reports hidden text, onDraw fades the
 * last visible line with an optional gradient and draws a chevron in the bottom-right corner.
 * onTouchEvent toggles the state on a tap in that corner and notifies the listener. Text and
 * chevron switch to the night colour when one has been set and the reading config's night mode is
 * on.
 */
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.torbedor.iReader.read.Config.ConfigMgr;

/**
 * 可展开的文字：收起时最多显示maxLines行，超出时最后一行渐隐并在右下角画箭头，
 * 点箭头展开或收起
 */
public class StretchTextView extends AppCompatTextView {

    public interface IStretchListener {
        void onStateChange(boolean isSpread);
    }

    /**
     * Collapsed line limit; Integer.MAX_VALUE means no limit, which turns off overflow handling.
     */
    private int mCollapsedLines;
    private boolean mCollapsedLinesSet;
    private boolean mIsSpread;
    private boolean mNeedDrawArrow = true;
    private int mDayTextColor;
    private int mNightTextColor;
    private boolean mHasNightColor;
    private int[] mGradientColors;
    private float[] mGradientPositions;
    private IStretchListener mStretchListener;
    private final Paint mShadePaint = new Paint();
    private final Paint mArrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mArrowPath = new Path();
    private boolean mArrowPressed;

    public StretchTextView(Context context) {
        this(context, null);
    }

    public StretchTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public StretchTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The super constructor can call setMaxLines for an XML maxLines, and Java keeps what it
        // stored because these fields have no initialisers; only when nothing was stored does the
        // limit default to unlimited.
        if (!mCollapsedLinesSet) {
            mCollapsedLines = Integer.MAX_VALUE;
        }
        // Takes the colour resolved from attributes as the day colour.
        mDayTextColor = getCurrentTextColor();
        mArrowPaint.setStyle(Paint.Style.STROKE);
        mArrowPaint.setStrokeWidth(getResources().getDisplayMetrics().density * 1.5f);
    }

    @Override
    public void setTextColor(int color) {
        mDayTextColor = color;
        applyTextColor();
    }

    public void setNightTextColor(int color) {
        mNightTextColor = color;
        mHasNightColor = true;
        applyTextColor();
    }

    private void applyTextColor() {
        // The night colour applies only when one is set and night mode is on; the mode is checked
        // only here, so a later mode switch needs another colour setter call.
        boolean night = mHasNightColor && ConfigMgr.getInstance().getGeneralConfig().isReadNightMode();
        super.setTextColor(night ? mNightTextColor : mDayTextColor);
        mArrowPaint.setColor(night ? mNightTextColor : mDayTextColor);
    }

    @Override
    public void setMaxLines(int maxLines) {
        mCollapsedLines = maxLines;
        mCollapsedLinesSet = true;
        // While spread, the real limit stays unlimited, and the new value takes effect on
        // collapse.
        super.setMaxLines(mIsSpread ? Integer.MAX_VALUE : maxLines);
    }

    public void setNeedDrawArrow(boolean need) {
        mNeedDrawArrow = need;
        invalidate();
    }

    public void setGradientColorPostionArr(int[] colors, float[] positions) {
        mGradientColors = colors;
        mGradientPositions = positions;
        invalidate();
    }

    public void setStretchListener(IStretchListener listener) {
        mStretchListener = listener;
    }

    public void setIsSpread(boolean spread) {
        mIsSpread = spread;
        super.setMaxLines(spread ? Integer.MAX_VALUE : mCollapsedLines);
    }

    public boolean isSpread() {
        return mIsSpread;
    }

    /**
     * 收起状态下文字是否显示不全
     */
    public boolean isOverflow() {
        Layout layout = getLayout();
        // False before the first layout exists and when no limit is set.
        if (layout == null || mCollapsedLines == Integer.MAX_VALUE) {
            return false;
        }
        if (mIsSpread) {
            // While spread, compares the full line count with the limit; 5 lines with a limit of 3
            // gives true, so the collapse chevron still shows.
            return layout.getLineCount() > mCollapsedLines;
        }
        int lines = layout.getLineCount();
        // Collapsed: true if the last line is ellipsized, or if the lines fill the limit and the
        // last one ends before the text does (&& binds tighter than ||); with a limit of 3, 3
        // lines and a last line ending at 120 of 200 characters, the result is true.
        return lines > 0 && layout.getEllipsisCount(lines - 1) > 0 || lines >= mCollapsedLines
                && layout.getLineEnd(lines - 1) < getText().length();
    }

    private void toggle() {
        setIsSpread(!mIsSpread);
        if (mStretchListener != null) {
            mStretchListener.onStateChange(mIsSpread);
        }
    }

    private float arrowSize() {
        return getResources().getDisplayMetrics().density * 8;
    }

    private boolean inArrow(float x, float y) {
        // The hit zone reaches 24 dp up and left from the inner padding corner and also takes in
        // the right and bottom padding.
        float size = arrowSize() * 3;
        return x >= getWidth() - getPaddingRight() - size && y >= getHeight() - getPaddingBottom() - size;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Gestures are handled only while the chevron is showing; otherwise the TextView behaves
        // as usual.
        if (mNeedDrawArrow && isOverflow()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A down inside the zone claims the gesture, so the moves and the up that
                    // follow come back here.
                    mArrowPressed = inArrow(event.getX(), event.getY());
                    if (mArrowPressed) {
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (mArrowPressed) {
                        mArrowPressed = false;
                        // Toggles only if the finger lifts still inside the zone; otherwise the
                        // press simply ends.
                        if (inArrow(event.getX(), event.getY())) {
                            toggle();
                        }
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mArrowPressed = false;
                    break;
                default:
                    if (mArrowPressed) {
                        return true;
                    }
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isOverflow()) {
            return;
        }
        Layout layout = getLayout();
        // Visible line count: every line when spread, otherwise the smaller of the count and the
        // limit; 10 lines with a limit of 3 gives 3.
        int lines = Math.min(layout.getLineCount(), mIsSpread ? layout.getLineCount() : mCollapsedLines);
        int bottom = getPaddingTop() + layout.getLineBottom(lines - 1);
        // The shade is drawn only when collapsed, and LinearGradient needs at least two colours.
        if (!mIsSpread && mGradientColors != null && mGradientColors.length > 1) {
            int top = getPaddingTop() + layout.getLineTop(lines - 1);
            // Positions are used only when they match the number of colours; null spreads the
            // colours evenly.
            float[] positions = mGradientPositions != null && mGradientPositions.length == mGradientColors.length ? mGradientPositions : null;
            // A horizontal gradient from the view's centre to its right edge over the last visible
            // line; CLAMP holds the end colours beyond those points.
            mShadePaint.setShader(new LinearGradient(getWidth() / 2f, top, getWidth(), top, mGradientColors, positions, Shader.TileMode.CLAMP));
            canvas.drawRect(getWidth() / 2f, top, getWidth() - getPaddingRight(), bottom, mShadePaint);
        }
        if (mNeedDrawArrow) {
            float size = arrowSize();
            float cx = getWidth() - getPaddingRight() - size;
            // The chevron is centred one arrow size in from the right padding edge and up from the
            // bottom of the last visible line.
            float cy = bottom - size;
            mArrowPath.reset();
            // Spread draws an upward chevron, collapsed a downward one.
            if (mIsSpread) {
                mArrowPath.moveTo(cx - size / 2, cy + size / 4);
                mArrowPath.lineTo(cx, cy - size / 4);
                mArrowPath.lineTo(cx + size / 2, cy + size / 4);
            } else {
                mArrowPath.moveTo(cx - size / 2, cy - size / 4);
                mArrowPath.lineTo(cx, cy + size / 4);
                mArrowPath.lineTo(cx + size / 2, cy - size / 4);
            }
            canvas.drawPath(mArrowPath, mArrowPaint);
        }
    }
}
