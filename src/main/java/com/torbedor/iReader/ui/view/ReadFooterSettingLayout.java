/*
 * Hosts the two-page reading settings footer: a view pager holding a brightness-and-theme page and
 * a style page, with a tab strip above it. Selecting a page marks the matching tab of the first
 * two and stores the position in the static gLastItemIndex, which outlives any one instance.
 * Listeners given to this view are kept and forwarded to the inner pages. setListener in the
 * constructor forwards fields that are still null at that point, so the setters, which forward
 * directly, are what connect the pages to real listeners.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.View.box.IreaderViewPager;
import com.torbedor.iReader.View.box.NightLinearLayout;
import com.torbedor.iReader.tools.DiffShapeScreenUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.listener.ISettingBright;
import com.torbedor.iReader.ui.extension.view.listener.ISettingStyle;

public class ReadFooterSettingLayout extends NightLinearLayout {
    ViewGroup mTab;
    private ReadFooterSettingBrightLayout mBrightLayout;
    private ReadFooterSettingStyleLayout mStyleLayout;
    private IreaderViewPager mViewPager;
    private ISettingBright mBrightListener;
    private ISettingStyle mSettingStyleListener;

    /**
     * Static, so every instance shares the last selected page position.
     */
    public static int gLastItemIndex = 0;

    public ReadFooterSettingLayout(Context context) {
        this(context, null);
    }

    public ReadFooterSettingLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
        setListener();
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.read_footer_setting_layout, this);
        mTab = (ViewGroup) findViewById(R.id.pop_font_style_setting_tab);
        mBrightLayout = (ReadFooterSettingBrightLayout) findViewById(R.id.read_bright_layout);
        mStyleLayout = (ReadFooterSettingStyleLayout) findViewById(R.id.read_style_layout);

        mViewPager = (IreaderViewPager) findViewById(R.id.setting_scroll_h);

        // Adds 10dp of left padding only when DiffShapeScreenUtil reports that the screen needs
        // it.
        mViewPager.setPadding(DiffShapeScreenUtil.isNeedLeftPadding() ? Util.dipToPixel2(10) : 0, 0, 0,
                0);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                gLastItemIndex = position;
                // Position 0 selects the first tab and 1 the second, and the tab strip must have
                // at least two children. Other positions only update gLastItemIndex.
                if (position == 0) {
                    mTab.getChildAt(0).setSelected(true);
                    mTab.getChildAt(1).setSelected(false);
                } else if (position == 1) {
                    mTab.getChildAt(0).setSelected(false);
                    mTab.getChildAt(1).setSelected(true);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * Runs in the constructor before any setter could be called, so both values passed here are
     * still null.
     */
    private void setListener() {
        mBrightLayout.setBrightListener(mBrightListener);
        mStyleLayout.setSettingStyleListener(mSettingStyleListener);
    }

    public void setBrightListener(ISettingBright brightListener) {
        this.mBrightListener = brightListener;
        if (mBrightLayout != null) {
            this.mBrightLayout.setBrightListener(brightListener);
        }
    }

    public void setSettingStyleListener(ISettingStyle listener) {
        mSettingStyleListener = listener;
        if (mStyleLayout != null) {
            this.mStyleLayout.setSettingStyleListener(listener);
        }
    }

    /**
     * Gives callers direct access to the style page, for example to update it without going
     * through this container.
     */
    public ReadFooterSettingStyleLayout getSettingStyleLayout() {
        return mStyleLayout;
    }
}
