package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;

import java.util.List;

/**
 * 页面右上方弹出的小菜单：一列条目，点击后关闭并回调
 */
public class WindowListSite extends AbsWindow {

    private List<MenuItem> mItems;
    private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mTopMargin;
    private int mRightMargin;
    private int mItemHeight;
    private float mTextSize = 14;
    private int mTextColor = 0xFF222222;
    private int mNightBgColor;
    private int mNightIconColor;
    private boolean mHasNightIconColor;
    private int mBackgroundBody;
    private boolean mIsTXT;
    private ListenerSite mListenerSite;
    private LinearLayout mBody;

    public WindowListSite(Context context) {
        super(context);
    }

    public WindowListSite(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItems(List<MenuItem> items) {
        mItems = items;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public void setTopMargin(int topMargin) {
        mTopMargin = topMargin;
    }

    public void setRightMargin(int rightMargin) {
        mRightMargin = rightMargin;
    }

    public void setItemHeight(int itemHeight) {
        mItemHeight = itemHeight;
    }

    /** sp */
    public void setTextSize(float textSize) {
        mTextSize = textSize;
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
    }

    public void setNightBgColor(int color) {
        mNightBgColor = color;
    }

    public void setNightIconColor(int color) {
        mNightIconColor = color;
        mHasNightIconColor = true;
    }

    public void setBackgroundBody(int resId) {
        mBackgroundBody = resId;
    }

    /** 是否在TXT阅读页（夜间配色按阅读页的夜间模式） */
    public void setIsTXT(boolean isTXT) {
        mIsTXT = isTXT;
    }

    public void setListenerSite(ListenerSite listener) {
        mListenerSite = listener;
    }

    @Override
    public void build(int id) {
        super.build(id);
        boolean night = ConfigMgr.getInstance().getGeneralConfig().isReadNightMode();
        mBody = new LinearLayout(getContext());
        mBody.setOrientation(LinearLayout.VERTICAL);
        if (night && mNightBgColor != 0) {
            mBody.setBackgroundColor(mNightBgColor);
        } else if (mBackgroundBody != 0) {
            mBody.setBackgroundResource(mBackgroundBody);
        }
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        if (mItems != null) {
            for (final MenuItem item : mItems) {
                TextView tv = new TextView(getContext());
                tv.setText(item.mName);
                tv.setTextColor(mTextColor);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setPadding(padding, 0, padding, 0);
                if (item.mImageId != 0) {
                    tv.setCompoundDrawablesWithIntrinsicBounds(item.mImageId, 0, 0, 0);
                    tv.setCompoundDrawablePadding(padding / 2);
                    if (night && mHasNightIconColor && tv.getCompoundDrawables()[0] != null) {
                        tv.getCompoundDrawables()[0].mutate().setColorFilter(mNightIconColor, android.graphics.PorterDuff.Mode.SRC_IN);
                    }
                }
                tv.setEnabled(item.mEnable);
                tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        close();
                        if (mListenerSite != null) {
                            mListenerSite.onSite(item);
                        }
                    }
                });
                int height = mItemHeight > 0 ? mItemHeight : ViewGroup.LayoutParams.WRAP_CONTENT;
                mBody.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            }
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.topMargin = mTopMargin;
        lp.rightMargin = mRightMargin;
        addRoot(mBody, lp);
    }

    @Override
    protected boolean contains(float x, float y) {
        return mBody != null && x >= mBody.getLeft() && x < mBody.getRight() && y >= mBody.getTop() && y < mBody.getBottom();
    }
}
