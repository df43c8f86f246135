/*
 * Builds a one-button bottom bar for a reader pop-up window; tapping the button reports item 18,
 * this window's id and the button's position to the registered ListenerMenuBar.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;
import com.torbedor.read.iReader.plugin.R;

/**
 * The prompt, after a while of reading a book that is not on the shelf, to add it there; item 18
 * adds it, a tap elsewhere closes the prompt.
 */
public class WindowAddShelfNotice extends AbsWindow {

    public static final int MENU_ADD_SHELF = 18;

    /**
     * Optional; while it is null, taps on the button do nothing.
     */
    private ListenerMenuBar mListener;

    public WindowAddShelfNotice(Context context) {
        super(context);
    }

    public void setListenerMenuBar(ListenerMenuBar listener) {
        mListener = listener;
    }

    @Override
    public void build(int id) {
        super.build(id);
        LinearLayout bar = new LinearLayout(mContext);
        bar.setGravity(Gravity.CENTER);
        // Dark grey at alpha 0xE6, which is 230 of 255 or about 90% opaque, so the page shows
        // faintly through.
        bar.setBackgroundColor(Color.argb(0xE6, 0x33, 0x33, 0x33));
        TextView add = new TextView(mContext);
        add.setText(R.string.read_menu_add_shelf);
        add.setTextColor(Color.WHITE);
        // The same 14dp on all four sides, converted to pixels for this screen's density.
        int padding = Util.dipToPixel2(14);
        add.setPadding(padding, padding, padding, padding);
        add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // x and y are the button's left and top edges within the bar, not the touch
                    // point.
                    mListener.onMenuBar(mId, MENU_ADD_SHELF, v.getLeft(), v.getTop());
                }
            }
        });
        bar.addView(add);
        addButtom(bar);
    }
}
