/*
 * Builds a centred, scrolling bubble with one white text row for each highlight, and reports every
 * user action to one listener as a numbered type. A tap on a row reports type 2 with that row's
 * highlight, and a long press reports type 3. Closing reports type 1 with no highlight, so the
 * listener decides when the window goes.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.tools.Util;

import java.util.List;

/**
 * The notes written on a highlighted passage, in a bubble over the page. A note's text opens its
 * highlight (type 2), a long press acts on it (type 3), a tap outside closes the bubble (type 1).
 */
public class WindowReadNoteBubble extends AbsWindow {

    /**
     * Receives every action of the bubble; bookHighLight is null for type 1.
     */
    public interface OnReadNoteBubbleClickListener {
        void onClick(int type, BookHighLight bookHighLight);
    }

    private final List<BookHighLight> mHighLights;
    private final OnReadNoteBubbleClickListener mListener;
    private final int mWidth;
    private final int mHeight;
    private final LayoutCore mCore;

    public WindowReadNoteBubble(Context context, List<BookHighLight> highLights, OnReadNoteBubbleClickListener listener,
                                int width, int height, LayoutCore core) {
        super(context);
        mHighLights = highLights;
        mListener = listener;
        mWidth = width;
        mHeight = height;
        mCore = core;
    }

    @Override
    public void build(int id) {
        super.build(id);
        LinearLayout list = new LinearLayout(mContext);
        list.setOrientation(LinearLayout.VERTICAL);
        int padding = Util.dipToPixel2(12);
        for (final BookHighLight highLight : mHighLights) {
            TextView note = new TextView(mContext);
            // A null or empty remark falls back to the summary, so a highlight with no written
            // note still gets a readable row.
            note.setText(TextUtils.isEmpty(highLight.remark) ? highLight.summary : highLight.remark);
            note.setTextColor(Color.WHITE);
            note.setPadding(padding, padding, padding, padding);
            note.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onClick(2, highLight);
                    }
                }
            });
            note.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mListener != null) {
                        mListener.onClick(3, highLight);
                    }
                    // Returning true consumes the long press, so the tap handler does not also
                    // fire and report type 2.
                    return true;
                }
            });
            list.addView(note);
        }
        ScrollView scroll = new ScrollView(mContext);
        scroll.setBackgroundColor(Color.argb(0xE6, 0x33, 0x33, 0x33));
        scroll.addView(list);
        // The width is four fifths of mWidth and the height a third of mHeight, so 1080 by 1920
        // gives 864 by 640; a size of zero or less falls back to MATCH_PARENT or WRAP_CONTENT.
        LayoutParams lp = new LayoutParams(mWidth > 0 ? mWidth * 4 / 5 : LayoutParams.MATCH_PARENT,
                mHeight > 0 ? mHeight / 3 : LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        addRoot(scroll, lp);
    }

    @Override
    public void close() {
        // When a listener is set, super.close() is not called here, so the window stays open until
        // the listener acts on type 1.
        if (mListener != null) {
            mListener.onClick(1, null);
        } else {
            super.close();
        }
    }
}
