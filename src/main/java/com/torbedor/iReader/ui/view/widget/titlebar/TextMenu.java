/*
 * Describes a title-bar menu item shown as a TextView, configured through the nested
 * TextMenuBuilder. The builder gathers text, size, color, typeface, four margins, four paddings
 * and a click listener, supplies a fallback color when none was given, and calls the full
 * constructor. After Menu.setContextRef(), getMenuView() creates the TextView once, caches it in
 * the inherited mView and drops it when the Context has been collected. Unlike ImageMenu, the
 * paddings are stored in Menu's own fields, so hasPadding() sees them.
 */
package com.torbedor.iReader.ui.view.widget.titlebar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

public class TextMenu extends Menu<TextView> {
    /**
     * Measured in sp, and used whenever the given size is zero or negative.
     */
    public static final int DEFAULT_TEXT_SIZE = 16;
    private ColorStateList mColor;
    private float mSize;
    private CharSequence mText;
    private Typeface mTypeface;

    /**
     * In this shorter form, the top and bottom margins and paddings stay at 0.
     */
    public TextMenu(CharSequence text, float size, int leftMargin, int rightMargin, int paddingLeft, int paddingRight,
            ColorStateList color, Typeface typeface, OnMenuItemListener onMenuItemListener) {
        super(onMenuItemListener, leftMargin, rightMargin);
        mPaddingLeft = paddingLeft;
        mPaddingRight = paddingRight;
        mText = text;
        mSize = size;
        mColor = color;
        mTypeface = typeface;
    }

    public TextMenu(CharSequence text, float size, int leftMargin, int topMargin, int rightMargin, int bottomMargin,
            int paddingLeft, int paddingTop, int paddingRight, int paddingBottom, ColorStateList color,
            Typeface typeface, OnMenuItemListener onMenuItemListener) {
        super(onMenuItemListener, leftMargin, topMargin, rightMargin, bottomMargin);
        mPaddingLeft = paddingLeft;
        mPaddingRight = paddingRight;
        mPaddingTop = paddingTop;
        mPaddingBottom = paddingBottom;
        mText = text;
        mSize = size;
        mColor = color;
        mTypeface = typeface;
    }

    @Override
    public TextView getMenuView() {
        // With no Context set, this returns mView, which is null unless a view was already built.
        if (mContextRef != null) {
            Context context = mContextRef.get();
            if (context != null) {
                // Every setting below is applied only when the view is first created, and later
                // calls return the same TextView.
                if (mView != null) {
                    return mView;
                }
                mView = new TextView(context);
                mView.setGravity(Gravity.CENTER);
                mView.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
                mView.setText(mText);
                // A size of 0, which the builder keeps when textSize() is never called, falls back
                // to DEFAULT_TEXT_SIZE and gives 16 sp. A size of 14.5 is used as 14.5 sp.
                if (mSize > 0) {
                    mView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mSize);
                } else {
                    mView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE);
                }
                mView.setTextColor(mColor);
                // Without a typeface, the TextView keeps its default typeface.
                if (mTypeface != null) {
                    mView.setTypeface(mTypeface);
                }
                if (mOnMenuItemListener != null) {
                    mView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mOnMenuItemListener.onMenuItemClick(v);
                        }
                    });
                }
            } else {
                // The Context was collected, so the view built with it is released and null is
                // returned.
                if (mView != null) {
                    mView = null;
                }
            }
        }
        return mView;
    }

    public static class TextMenuBuilder {
        private OnMenuItemListener mOnMenuItemListener;
        private ColorStateList mColor;
        private float mSize;
        private CharSequence mText;
        private int marginLeft;
        private int marginRight;
        private int marginBottom;
        private int marginTop;
        /**
         * Evaluated when the builder is constructed, so APP.getAppContext() must already be
         * usable. paddingRight copies this first value and does not follow later paddingLeft()
         * calls, and top and bottom padding default to 0.
         */
        private int paddingLeft = Util.dipToPixel(APP.getAppContext(), Menu.DEFAULT_PADDING);
        private int paddingRight = paddingLeft;
        private int paddingBottom;
        private int paddingTop;
        private Typeface mTypeface;
        /**
         * Records whether either textColor() overload ran, so build() knows whether to supply the
         * fallback color.
         */
        private boolean mHasTextColor;

        public TextMenu.TextMenuBuilder menuItemClick(OnMenuItemListener onMenuItemListener) {
            this.mOnMenuItemListener = onMenuItemListener;
            return this;
        }

        public TextMenu.TextMenuBuilder text(CharSequence text) {
            this.mText = text;
            return this;
        }

        public TextMenu.TextMenuBuilder textSize(float size) {
            this.mSize = size;
            return this;
        }

        public TextMenu.TextMenuBuilder textColor(ColorStateList color) {
            this.mColor = color;
            mHasTextColor = true;
            return this;
        }

        /**
         * ColorStateList.valueOf wraps the single color so every view state uses it.
         */
        public TextMenu.TextMenuBuilder textColor(int color) {
            this.mColor = ColorStateList.valueOf(color);
            mHasTextColor = true;
            return this;
        }

        public TextMenu.TextMenuBuilder typeFace(Typeface typeFace) {
            this.mTypeface = typeFace;
            return this;
        }

        public TextMenu.TextMenuBuilder marginLeft(int marginLeft) {
            this.marginLeft = marginLeft;
            return this;
        }

        public TextMenu.TextMenuBuilder marginRight(int marginRight) {
            this.marginRight = marginRight;
            return this;
        }

        public TextMenu.TextMenuBuilder marginTop(int marginTop) {
            this.marginTop = marginTop;
            return this;
        }

        public TextMenu.TextMenuBuilder marginBottom(int marginBottom) {
            this.marginBottom = marginBottom;
            return this;
        }

        public TextMenu.TextMenuBuilder paddingLeft(int paddingLeft) {
            this.paddingLeft = paddingLeft;
            return this;
        }

        public TextMenu.TextMenuBuilder paddingRight(int paddingRight) {
            this.paddingRight = paddingRight;
            return this;
        }

        public TextMenu.TextMenuBuilder paddingTop(int paddingTop) {
            this.paddingTop = paddingTop;
            return this;
        }

        public TextMenu.TextMenuBuilder paddingButtom(int paddingButtom) {
            this.paddingBottom = paddingButtom;
            return this;
        }

        public TextMenu build() {
            // The flag, not a null check, decides the fallback. Without any textColor() call the
            // menu gets the fixed color 0xFF222222, and this also overwrites the builder's own
            // mColor.
            if (!mHasTextColor) {
                mColor = ColorStateList.valueOf(0xFF222222);
            }
            // Uses the full constructor, so all four margins and all four paddings reach the menu.
            return new TextMenu(mText, mSize, marginLeft, marginTop, marginRight, marginBottom,
                    paddingLeft, paddingTop, paddingRight, paddingBottom, mColor, mTypeface,
                    mOnMenuItemListener);
        }
    }
}
