/*
 * A bottom tab button with a 24 dp icon above 10 sp text; its tab type is fixed at construction.
 * applySelected chooses the icon and the text colour from the selected state. It runs when the
 * icons are set, when the selection changes and when the theme changes. Because the colours are
 * constants, a theme change simply applies the same choice again.
 */
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.theme.listener.OnThemeChangedListener;

/**
 * 底部主tab按钮：上图标下文字，选中时换图标和文字颜色
 */
public class MainTabItemView extends LinearLayout implements OnThemeChangedListener {

    /**
     * Text colours for the unselected and selected states.
     */
    private static final int COLOR_NORMAL = 0xFF999999;
    private static final int COLOR_SELECTED = 0xFFE8554D;

    private final int mTabType;
    private final ImageView mIconView;
    private final TextView mTextView;
    private int mIconResId;
    private int mSelectedIconResId;

    public MainTabItemView(Context context, int tabType) {
        super(context);
        mTabType = tabType;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mIconView = new ImageView(context);
        int iconSize = (int) (24 * getResources().getDisplayMetrics().density);
        addView(mIconView, new LayoutParams(iconSize, iconSize));
        mTextView = new TextView(context);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        mTextView.setGravity(Gravity.CENTER);
        addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Runs before any icon is set, so only the text colour is applied here.
        applySelected();
    }

    public int getTabType() {
        return mTabType;
    }

    public void setTopIconResId(int iconResId, int selectedIconResId) {
        mIconResId = iconResId;
        mSelectedIconResId = selectedIconResId;
        applySelected();
    }

    public void setBottomText(CharSequence text) {
        mTextView.setText(text);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        applySelected();
    }

    private void applySelected() {
        // Falls back to the normal icon when no selected icon is given (0); a result of 0 leaves
        // the current image untouched.
        int res = isSelected() && mSelectedIconResId != 0 ? mSelectedIconResId : mIconResId;
        if (res != 0) {
            mIconView.setImageResource(res);
        }
        mTextView.setTextColor(isSelected() ? COLOR_SELECTED : COLOR_NORMAL);
    }

    @Override
    public void onThemeChanged(boolean isNight) {
        applySelected();
    }
}
