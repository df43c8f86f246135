/*
 * A button that switches between a day pair and a night pair of background and text colors,
 * following the reading night-mode setting in ConfigMgr. When asked through attributes, it
 * registers with NightThemeManager, whose onThemeChanged calls re-apply the matching pair. Night
 * values come from NightLayout attributes. Day values are captured after the superclass has
 * applied the XML styling, and the background setters keep the day background up to date.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.theme.loader.NightThemeManager;

/**
 * 提供夜间模式的button控件
 */
public class NightButton extends AppCompatButton implements OnThemeChangedListener{

    /**
     * The day background, refreshed by each overridden background setter.
     */
    private Drawable mBackground = null;
    private Drawable mNightBackground = null;

    private ColorStateList mTextColor = null;
    private ColorStateList mNightTextColor = null;

    private boolean mIsFixView = false; //是否添加到固定列表

    /**
     * When set, the button registers with NightThemeManager at construction; otherwise it only
     * applies the mode in force then.
     */
    private boolean mNeedStore = false;

    public NightButton(Context context) {
        this(context, null);
    }

    public NightButton(Context context, AttributeSet attrs) {
        // Defaulting to the buttonStyle attribute keeps the normal button look.
        this(context, attrs, R.attr.buttonStyle);
    }

    public NightButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        initAttrs(context, attrs);
        if (mNeedStore) {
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

        // Indices 7 and 5 are the night text color and night background; 3 and 4 are the
        // fixed-list and register flags.
        mNightTextColor = ta.getColorStateList(7);
        mNightBackground = ta.getDrawable(5);
        mIsFixView = ta.getBoolean(3, false);
        mNeedStore = ta.getBoolean(4, false);
        ta.recycle();

        // Read after the attributes are applied by the superclass, so these hold the day styling
        // from XML.
        mTextColor = getTextColors();
        mBackground = getBackground();
    }

    private void initBgColor() {
        // A null value for the active mode leaves whatever is currently applied; with no night
        // text color, the day color stays visible at night.
        if (ConfigMgr.getInstance().getGeneralConfig().isReadNightMode()) { //夜间模式
            if (mNightBackground != null) {
                // setBackgroundDrawable is not overridden, so applying the night background does
                // not overwrite the stored day one.
                setBackgroundDrawable(mNightBackground);
            }
            if (mNightTextColor != null) {
                setTextColor(mNightTextColor);
            }
        } else {
            if (mBackground != null) {
                setBackgroundDrawable(mBackground);
            }
            if (mTextColor != null) {
                setTextColor(mTextColor);
            }
        }
    }

    @Override
    public void setBackground(Drawable background) {
        // Recording the result means switching back to day restores the latest background rather
        // than the XML one.
        super.setBackground(background);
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

    @Override
    public void onThemeChanged(boolean isNight) {
        initBgColor();
    }
}
