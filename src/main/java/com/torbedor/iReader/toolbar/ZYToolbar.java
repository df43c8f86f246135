/*
 * A support Toolbar that adds custom views, a title alpha and one tint shared by its icons and
 * text. It applies that tint again when it is told of a theme change. The title alpha is stored
 * and applied again after each setTitle, by matching child TextViews against the title text, and
 * to the title/subtitle layout once that exists. setTitleAndSubTitle builds that vertical two-line
 * layout on its first call, reuses it afterwards, and blanks the built-in title. The tint colour
 * is remembered, so later two-line titles and onThemeChanged use it.
 */
package com.torbedor.iReader.toolbar;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.theme.listener.OnThemeChangedListener;

/**
 * 应用标题栏
 */
public class ZYToolbar extends Toolbar implements OnThemeChangedListener {

    private float mTitleAlpha = 1f;
    /**
     * Meaningful only once mHasColorFilter is true; before any setColorFilter call there is no
     * tint.
     */
    private int mColorFilter;
    private boolean mHasColorFilter;
    private LinearLayout mTitleLayout;

    public ZYToolbar(Context context) {
        super(context);
    }

    public ZYToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTitleAlpha();
    }

    public ZYToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTitleAlpha();
    }

    public void addCustomView(View view, Toolbar.LayoutParams params) {
        if (view == null) {
            return;
        }
        // A view can have only one parent, so it is detached from its current one before being
        // added here.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        addView(view, params);
    }

    public void addCustomView(View view) {
        addCustomView(view, new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 标题位置居中放一个自定义View，原标题不再显示
     */
    public void addCenteredCustomView(View view) {
        // Blanking the built-in title keeps it from showing together with the centered view.
        setTitle("");
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        addCustomView(view, params);
    }

    public void setTitleAlpha(float alpha) {
        mTitleAlpha = alpha;
        applyTitleAlpha();
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        applyTitleAlpha();
    }

    private void applyTitleAlpha() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The built-in title view is found as the TextView child whose text equals the current
            // title, so any other TextView child with the same text also gets the alpha.
            if (child instanceof TextView && TextUtils.equals(((TextView) child).getText(), getTitle())) {
                child.setAlpha(mTitleAlpha);
            }
        }
        if (mTitleLayout != null) {
            mTitleLayout.setAlpha(mTitleAlpha);
        }
    }

    /**
     * 标题和副标题竖排显示
     */
    public void setTitleAndSubTitle(String title, String subTitle) {
        if (mTitleLayout == null) {
            mTitleLayout = new LinearLayout(getContext());
            mTitleLayout.setOrientation(LinearLayout.VERTICAL);
            mTitleLayout.setGravity(Gravity.CENTER);
            // Child 0 holds the title and child 1 the subtitle, and the casts below rely on this
            // order.
            mTitleLayout.addView(new TextView(getContext()));
            mTitleLayout.addView(new TextView(getContext()));
            Toolbar.LayoutParams params = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            addView(mTitleLayout, params);
        }
        super.setTitle("");
        TextView titleView = (TextView) mTitleLayout.getChildAt(0);
        TextView subView = (TextView) mTitleLayout.getChildAt(1);
        titleView.setText(title);
        subView.setText(subTitle);
        // An empty or null subtitle hides its line, which leaves the title alone and centered.
        subView.setVisibility(TextUtils.isEmpty(subTitle) ? View.GONE : View.VISIBLE);
        // A tint set earlier is applied to the new text as well, so the title matches the icons.
        if (mHasColorFilter) {
            titleView.setTextColor(mColorFilter);
            subView.setTextColor(mColorFilter);
        }
        mTitleLayout.setAlpha(mTitleAlpha);
    }

    /**
     * 导航图标、菜单图标和标题统一着色
     */
    public void setColorFilter(int color) {
        mColorFilter = color;
        mHasColorFilter = true;
        Drawable nav = getNavigationIcon();
        if (nav != null) {
            // mutate() gives this drawable its own state, so the tint does not carry over to other
            // users of the same resource.
            nav.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        Drawable overflow = getOverflowIcon();
        if (overflow != null) {
            overflow.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        // Only the icons in the menu now are tinted, and items added later keep their own colour
        // until setColorFilter runs again.
        for (int i = 0; i < getMenu().size(); i++) {
            Drawable icon = getMenu().getItem(i).getIcon();
            if (icon != null) {
                icon.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
        setTitleTextColor(color);
        if (mTitleLayout != null) {
            for (int i = 0; i < mTitleLayout.getChildCount(); i++) {
                ((TextView) mTitleLayout.getChildAt(i)).setTextColor(color);
            }
        }
    }

    @Override
    public void onThemeChanged(boolean isNight) {
        // Applies the remembered tint again to the current icons and text; a toolbar that was
        // never tinted is only redrawn.
        if (mHasColorFilter) {
            setColorFilter(mColorFilter);
        }
        invalidate();
    }
}
