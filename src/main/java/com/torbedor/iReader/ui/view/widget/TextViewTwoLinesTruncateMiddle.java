/*
 * Keeps the full text the caller set and, on each measure, shows a version that fits in two lines
 * at the measured width, cut from the middle with an ellipsis. mInternalSet marks the fitted text
 * set from onMeasure so it is not taken as new full text. Each candidate is measured with a
 * StaticLayout built from the view's paint, spacing and font padding.
 */
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * 最多两行，放不下时省略号在中间（保留开头和结尾）
 */
public class TextViewTwoLinesTruncateMiddle extends AppCompatTextView {

    private static final String ELLIPSIS = "\u2026";

    private CharSequence mFullText;
    private boolean mInternalSet;

    public TextViewTwoLinesTruncateMiddle(Context context) {
        this(context, null);
    }

    public TextViewTwoLinesTruncateMiddle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxLines(2);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!mInternalSet) {
            // null is stored as empty, which skips fitting.
            mFullText = text == null ? "" : text;
        }
        super.setText(text, type);
        if (!mInternalSet) {
            // New full text is fitted again at the next measure.
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        // The width excludes padding; fitting is skipped when no positive width is known yet.
        if (width <= 0 || TextUtils.isEmpty(mFullText)) {
            return;
        }
        CharSequence fitted = fit(mFullText, width);
        // Text is set and measured again only when the fitted text differs, so a text that already
        // fits does not loop.
        if (!TextUtils.equals(fitted, getText())) {
            mInternalSet = true;
            setText(fitted);
            mInternalSet = false;
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private int lineCount(CharSequence text, int width) {
        StaticLayout layout = new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        return layout.getLineCount();
    }

    private CharSequence fit(CharSequence text, int width) {
        if (lineCount(text, width) <= 2) {
            return text;
        }
        // 从中间去掉字符直到放进两行
        int len = text.length();
        int keep = len - 1;
        // Drops one kept character per try, and the head gets the extra one when keep is odd; for
        // the 8-character "abcdefgh", keep 7 gives "abcd…fgh". Each try builds a new StaticLayout.
        while (keep > 1) {
            int head = (keep + 1) / 2;
            int tail = keep - head;
            // String concatenation makes each candidate a plain String, so any spans in the
            // original text are gone from the shortened form.
            CharSequence candidate = text.subSequence(0, head) + ELLIPSIS + text.subSequence(len - tail, len);
            if (lineCount(candidate, width) <= 2) {
                return candidate;
            }
            keep--;
        }
        // Reached when even one character on each side does not fit.
        return text.subSequence(0, 1) + ELLIPSIS;
    }
}
