/*
 * Builds a vertical menu of text rows from MenuItem entries and shows it in a focusable
 * PopupWindow at the top right of the activity window, offset by mXDelta and mYDelta. The setters
 * only store values and return this; the values take effect at the next show, which rebuilds the
 * whole layout each time. A row click closes the popup before it calls the item listener. Each
 * popup that is shown is added to PopupManager and removed from it when dismissed.
 */
package com.torbedor.iReader.ui.view.widget.dialog.helper;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torbedor.iReader.ui.extension.pop.item.MenuItem;

import java.util.ArrayList;
import java.util.List;

import app.reader.listener.ItemClickListener;
import popup.PopupManager;

/**
 * 右上角弹出的菜单列表，位置相对窗口右上角偏移
 */
public class PopListDialogHelper {

    private final Activity mActivity;
    /**
     * Never null: setItems replaces null with an empty list, and show does nothing when the list
     * is empty.
     */
    private List<MenuItem> mItems = new ArrayList<MenuItem>();
    private int mXDelta;
    private int mYDelta;
    private int mTextColor = 0xFF222222;
    /**
     * 0 means no resource, and show then uses a plain white background.
     */
    private int mBackgroundResId;
    private ItemClickListener mListener;
    private PopupWindow mPopupWindow;

    public PopListDialogHelper(Activity activity) {
        mActivity = activity;
    }

    public PopListDialogHelper setItems(List<MenuItem> items) {
        mItems = items == null ? new ArrayList<MenuItem>() : items;
        return this;
    }

    public PopListDialogHelper setXDelta(int xDelta) {
        mXDelta = xDelta;
        return this;
    }

    public PopListDialogHelper setYDelta(int yDelta) {
        mYDelta = yDelta;
        return this;
    }

    public PopListDialogHelper setTextColor(int color) {
        mTextColor = color;
        return this;
    }

    public PopListDialogHelper setBackgroudResId(int resId) {
        mBackgroundResId = resId;
        return this;
    }

    public PopListDialogHelper setOnItemClickListener(ItemClickListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Converts dp to pixels for this activity's screen density. For example, 16 dp at density 3
     * gives 48.
     */
    private int dip(int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, mActivity.getResources().getDisplayMetrics());
    }

    public void show() {
        // Nothing is shown when the activity is missing or finishing, or when there are no items.
        if (mActivity == null || mActivity.isFinishing() || mItems.isEmpty()) {
            return;
        }
        LinearLayout layout = new LinearLayout(mActivity);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (mBackgroundResId != 0) {
            layout.setBackgroundResource(mBackgroundResId);
        } else {
            layout.setBackgroundColor(0xFFFFFFFF);
        }
        for (int i = 0; i < mItems.size(); i++) {
            final MenuItem item = mItems.get(i);
            // Copied into final locals so each click handler keeps its own item and index.
            final int position = i;
            TextView tv = new TextView(mActivity);
            tv.setText(item.mName);
            tv.setTextColor(mTextColor);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setPadding(dip(16), dip(10), dip(16), dip(10));
            // An image id of 0 means no icon. Otherwise the drawable goes to the left of the text
            // with 8 dp between them.
            if (item.mImageId != 0) {
                tv.setCompoundDrawablesWithIntrinsicBounds(item.mImageId, 0, 0, 0);
                tv.setCompoundDrawablePadding(dip(8));
            }
            // A disabled row does not perform clicks, so its handler never runs.
            tv.setEnabled(item.mEnable);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is dismissed before the listener runs, so anything the listener
                    // opens appears after this popup has closed.
                    dismiss();
                    if (mListener != null) {
                        mListener.onItemClick(item, position, item.mId);
                    }
                }
            });
            layout.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The popup wraps its content and is focusable, so the back key and touches go to the
        // popup first.
        mPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The transparent background, together with outside touch, lets a tap outside the popup
        // close it.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setOutsideTouchable(true);
        View anchor = mActivity.getWindow().getDecorView();
        // Removal from PopupManager happens on every dismiss, whether it comes from a row click,
        // an outside tap or dismiss().
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PopupManager.getInstance().remove(mPopupWindow);
            }
        });
        // With TOP|RIGHT gravity, x is measured leftward from the right edge and y downward from
        // the top. For example, an xDelta of 20 puts the popup's right edge 20 px inside the
        // window's right edge.
        mPopupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, mXDelta, mYDelta);
        PopupManager.getInstance().add(mPopupWindow);
    }

    /**
     * Only the popup from the latest show is tracked here.
     */
    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }
}
