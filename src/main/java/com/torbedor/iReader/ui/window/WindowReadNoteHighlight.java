/*
 * Places one tappable "write note" label just above a marked passage and reports a tap to its
 * listener as type 1. The label's position comes from the passage bounds given at construction.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;
import com.torbedor.read.iReader.plugin.R;

/**
 * A button over a marked passage to write a note on it (type 1).
 */
public class WindowReadNoteHighlight extends AbsWindow {

    public interface OnNoteHighlightClickListener {
        void onClick(int type);
    }

    private final RectF mBounds;
    private final OnNoteHighlightClickListener mListener;

    public WindowReadNoteHighlight(Context context, RectF bounds, OnNoteHighlightClickListener listener) {
        super(context);
        mBounds = bounds;
        mListener = listener;
    }

    @Override
    public void build(int id) {
        super.build(id);
        TextView note = new TextView(mContext);
        note.setText(R.string.read_note_write);
        note.setTextColor(Color.WHITE);
        note.setBackgroundColor(Color.argb(0xE6, 0x33, 0x33, 0x33));
        int padding = Util.dipToPixel2(10);
        note.setPadding(padding, padding, padding, padding);
        note.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClick(1);
                }
            }
        });
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Without bounds both margins stay 0, so the label sits at the top left.
        if (mBounds != null) {
            lp.leftMargin = (int) mBounds.left;
            // Lifts the label 44 dip, as converted by Util.dipToPixel2, above the passage, but
            // never past the window's top: if that comes to 88 px and the passage top is 30 px,
            // max(0, -58) gives 0.
            lp.topMargin = (int) Math.max(0, mBounds.top - Util.dipToPixel2(44));
        }
        addRoot(note, lp);
    }
}
