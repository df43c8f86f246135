/*
 * A LinearLayout that swaps between a day and a night background according to the reading
 * night-mode setting in ConfigMgr. It can register with NightThemeManager, which calls
 * onThemeChanged so the matching background is re-applied. The night background comes from a
 * NightLayout attribute or the setNightBackground methods. The day background is captured after
 * construction and kept current by the overridden background setters. setNeedStore lets code
 * register the layout after it has been inflated.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.theme.loader.NightThemeManager;
import com.torbedor.iReader.ui.extension.view.ThemeLinearLayout;

/**
 * 提供夜间模式背景切换的LinearLayout
 */
public class NightLinearLayout extends ThemeLinearLayout implements OnThemeChangedListener {

    private Drawable mBackground = null;
    private Drawable mNightBackground = null;

    private boolean mIsFixView = false; //是否添加到固定列表

    private boolean mNeedStore = false;

    public NightLinearLayout(Context context) {
        this(context, null);
    }

    public NightLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NightLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        initAttrs(context, attrs);
        // Registration happens only when the attribute asks for it; a layout that is not
        // registered keeps the mode seen at construction until setNeedStore or setNightBackground
        // runs.
        if (mNeedStore || needStore()) {
            if (mIsFixView) {
                NightThemeManager.getInstance().addFixView(this);
            } else {
                NightThemeManager.getInstance().addTmpView(this);
            }
        }
        initBgColor();
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.NightLayout, 0, 0);

        // Index 5 is the night background; 3 and 4 are the fixed-list and register flags.
        mNightBackground = ta.getDrawable(5);
        mIsFixView = ta.getBoolean(3, false);
        mNeedStore = ta.getBoolean(4, false);
        ta.recycle();

        // Captured after the superclass applies XML attributes, so this is the declared day
        // background.
        mBackground = getBackground();
    }

    private void initBgColor() {
        if (ConfigMgr.getInstance().getGeneralConfig().isReadNightMode()) { //夜间模式
            if (mNightBackground != null) {
                // setBackgroundDrawable is not overridden, so showing the night background leaves
                // the stored day background intact.
                setBackgroundDrawable(mNightBackground);
            }
        } else {
            if (mBackground != null) {
                setBackgroundDrawable(mBackground);
            }
        }
    }

    @Override
    public void setBackground(Drawable background) {
        super.setBackground(background);
        // Keeps the day background current so a later switch back to day shows it.
        mBackground = this.getBackground();
    }

    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
        mBackground = this.getBackground();
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        mBackground = this.getBackground();
    }

    /**
     * Applies the new night background at once if night mode is on.
     */
    public void setNightBackground(Drawable night) {
        mNightBackground = night;
        initBgColor();
    }

    /**
     * The int goes straight into ColorDrawable as a packed ARGB color value.
     */
    public void setNightBackground(int colorId) {
        ColorDrawable bgColor = new ColorDrawable(colorId);
        setNightBackground(bgColor);
    }

    @Override
    public void onThemeChanged(boolean isNight) {
        initBgColor();
    }

    public boolean needStore() {
        return mNeedStore;
    }

    /**
     * 从外部设置是否加入夜间主题管理
     */
    public void setNeedStore(boolean needStore) {
        // Only true registers the layout, and always with the temporary list regardless of
        // mIsFixView; false just clears the flag.
        mNeedStore = needStore;
        if (mNeedStore) {
            NightThemeManager.getInstance().addTmpView(this);
        }
    }
}
