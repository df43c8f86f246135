/*
 * Builds a bottom bar of two equal-width labels, one to search again and one to go back to the
 * saved position. A tap on either goes to the one listener set through setSearchRectListener. That
 * listener tells the two apart by the tapped view's id, R.id.search_quick or
 * R.id.restore_position.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;
import com.torbedor.read.iReader.plugin.R;

/**
 * Shown after a search hit was opened: search again, or go back to where the search began.
 * Its two items carry the ids R.id.search_quick and R.id.restore_position.
 */
public class WindowReadQuick extends AbsWindow {

    private OnClickListener mSearchRectListener;

    public WindowReadQuick(Context context) {
        super(context);
    }

    /**
     * This may be called before or after build, because each tap reads the field at that moment;
     * with no listener set, taps do nothing.
     */
    public void setSearchRectListener(OnClickListener listener) {
        mSearchRectListener = listener;
    }

    @Override
    public void build(int id) {
        super.build(id);
        LinearLayout bar = new LinearLayout(mContext);
        bar.setBackgroundColor(Color.argb(0xE6, 0x33, 0x33, 0x33));
        addItem(bar, R.id.search_quick, mContext.getString(R.string.read_search));
        addItem(bar, R.id.restore_position, mContext.getString(R.string.bookshelf_back));
        addButtom(bar);
    }

    private void addItem(LinearLayout bar, int viewId, String text) {
        TextView item = new TextView(mContext);
        item.setId(viewId);
        item.setText(text);
        item.setTextColor(Color.WHITE);
        item.setGravity(android.view.Gravity.CENTER);
        int padding = Util.dipToPixel2(14);
        item.setPadding(padding, padding, padding, padding);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSearchRectListener != null) {
                    mSearchRectListener.onClick(v);
                }
            }
        });
        // Width 0 with weight 1 splits the bar's width evenly among the items.
        bar.addView(item, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }
}
