/*
 * Describes a title-bar menu item shown as an ImageView, configured through the nested
 * ImageMenuBuilder. The builder collects the drawable, margins, horizontal padding, background
 * resource and click listener, and build() passes them to the constructor. No view exists until
 * getMenuView() is called after Menu.setContextRef(). That call creates the ImageView once and
 * keeps it in the inherited mView while the Context is still reachable.
 */
package com.torbedor.iReader.ui.view.widget.titlebar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

public class ImageMenu extends Menu<ImageView> {
    private Drawable mDrawable;
    // Hide the paddings of Menu, so hasPadding() does not see these values
    private int mPaddingLeft;
    private int mPaddingRight;
    private int mBackgroundResource;

    /**
     * Margins go through Menu's three-argument constructor, which sets the top and bottom margins
     * to 0.
     */
    public ImageMenu(Drawable drawable, int leftMargin, int rightMargin, int paddingLeft, int paddingRight,
            OnMenuItemListener onMenuItemListener, int backgroundResource) {
        super(onMenuItemListener, leftMargin, rightMargin);
        mDrawable = drawable;
        mPaddingLeft = paddingLeft;
        mPaddingRight = paddingRight;
        mBackgroundResource = backgroundResource;
    }

    @Override
    public ImageView getMenuView() {
        // Without a prior setContextRef() call this returns mView directly, which is null unless a
        // view was already built.
        if (mContextRef != null) {
            Context context = mContextRef.get();
            if (context != null) {
                // All settings below apply only on first creation, and later calls return this
                // same ImageView.
                if (mView != null) {
                    return mView;
                }
                mView = new ImageView(context);
                mView.setImageDrawable(mDrawable);
                mView.setPadding(mPaddingLeft, 0, mPaddingRight, 0);
                if (mOnMenuItemListener != null) {
                    mView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mOnMenuItemListener.onMenuItemClick(v);
                        }
                    });
                }
                // A resource id of 0 means no background was requested, so the view keeps its
                // default background.
                if (mBackgroundResource != 0) {
                    mView.setBackgroundResource(mBackgroundResource);
                }
            } else {
                // The Context has been garbage collected, so the cached view created with it is
                // released and null is returned.
                if (mView != null) {
                    mView = null;
                }
            }
        }
        return mView;
    }

    public static class ImageMenuBuilder {
        private OnMenuItemListener mOnMenuItemListener;
        private Drawable mDrawable;
        private int marginLeft;
        private int marginRight;
        /**
         * Evaluated when the builder is constructed, so APP.getAppContext() must already be
         * usable. paddingRight copies this first value and does not follow later paddingLeft()
         * calls.
         */
        private int paddingLeft = Util.dipToPixel(APP.getAppContext(), Menu.DEFAULT_PADDING);
        private int paddingRight = paddingLeft;
        private int mBackgroundResource;

        public ImageMenuBuilder menuItemClick(OnMenuItemListener onMenuItemListener) {
            mOnMenuItemListener = onMenuItemListener;
            return this;
        }

        public ImageMenuBuilder drawable(Drawable drawable) {
            mDrawable = drawable;
            return this;
        }

        public ImageMenuBuilder drawable(int resId) {
            // mutate() gives this menu its own drawable state, so changes to it do not carry over
            // to other drawables loaded from the same resource.
            mDrawable = APP.getResources().getDrawable(resId).mutate();
            return this;
        }

        public ImageMenuBuilder marginLeft(int marginLeft) {
            this.marginLeft = marginLeft;
            return this;
        }

        public ImageMenuBuilder marginRight(int marginRight) {
            this.marginRight = marginRight;
            return this;
        }

        public ImageMenuBuilder paddingLeft(int paddingLeft) {
            this.paddingLeft = paddingLeft;
            return this;
        }

        public ImageMenuBuilder paddingRight(int paddingRight) {
            this.paddingRight = paddingRight;
            return this;
        }

        public ImageMenuBuilder setBackgroundResource(int backgroudResource) {
            mBackgroundResource = backgroudResource;
            return this;
        }

        public ImageMenu build() {
            return new ImageMenu(mDrawable, marginLeft, marginRight, paddingLeft, paddingRight,
                    mOnMenuItemListener, mBackgroundResource);
        }
    }
}
