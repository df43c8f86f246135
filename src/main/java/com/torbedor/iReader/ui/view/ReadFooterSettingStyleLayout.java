package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read_Summary;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.listener.ISettingStyle;

import java.util.Map;

/**
 * Second page of the settings footer: one entry per text style (line and paragraph spacing,
 * from ConfigMgr's style list), and the switch of the progress slider between one chapter and
 * the whole book. The entry in use is shown selected.
 */
public class ReadFooterSettingStyleLayout extends LinearLayout {
    ISettingStyle styleListener;
    private LinearLayout mStyleRow;
    private TextView mReadTypeView;

    public ReadFooterSettingStyleLayout(Context context) {
        this(context, null);
    }

    public ReadFooterSettingStyleLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = Util.dipToPixel2(16);
        setPadding(padding, 0, padding, 0);

        mStyleRow = new LinearLayout(context);
        mStyleRow.setOrientation(LinearLayout.HORIZONTAL);
        addView(mStyleRow, new LayoutParams(LayoutParams.MATCH_PARENT, Util.dipToPixel2(40)));

        // Styles come in ConfigMgr's order (lower weight first); the user's own file has no name
        // of its own and is left out, as on the brightness page.
        String useStyle = ConfigMgr.getInstance().getReadConfig().mUseStyle;
        Map<String, Config_Read_Summary> styles = ConfigMgr.getInstance().getStyles();
        if (styles != null) {
            for (Config_Read_Summary summary : styles.values()) {
                if (TextUtils.isEmpty(summary.file) || summary.file.startsWith("theme_user")) {
                    continue;
                }
                TextView item = createItem(context, summary.name);
                item.setTag(summary);
                item.setSelected(summary.file.equals(useStyle));
                item.setOnClickListener(new StyleItemClickListener(this));
                mStyleRow.addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
        }

        mReadTypeView = createItem(context, context.getString(R.string.read_progress_by_book));
        mReadTypeView.setSelected(ConfigMgr.getInstance().getReadConfig().mCustomReadProgressMode == 1);
        mReadTypeView.setOnClickListener(new StyleLayoutClickListener(this));
        LayoutParams typeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, Util.dipToPixel2(40));
        typeParams.topMargin = Util.dipToPixel2(8);
        addView(mReadTypeView, typeParams);
    }

    private TextView createItem(Context context, String text) {
        TextView item = new TextView(context);
        item.setText(text);
        item.setGravity(Gravity.CENTER);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int[][] states = new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}};
        int[] colors = new int[]{ContextCompat.getColor(context, R.color.common_accent),
                ContextCompat.getColor(context, R.color.common_text_primary)};
        item.setTextColor(new ColorStateList(states, colors));
        return item;
    }

    public void setSettingStyleListener(ISettingStyle listener) {
        styleListener = listener;
    }

    /**
     * Marks the entry of the given style, by its file, and clears the others.
     */
    void selectItem(Config_Read_Summary summary) {
        if (summary == null) {
            return;
        }
        int count = mStyleRow.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = mStyleRow.getChildAt(i);
            Config_Read_Summary tag = (Config_Read_Summary) child.getTag();
            child.setSelected(tag != null && summary.file.equals(tag.file));
        }
    }

    /**
     * Shows the progress switch as the mode now in force: selected when the slider runs through
     * the whole book (1).
     */
    void selectView(View view) {
        view.setSelected(ConfigMgr.getInstance().getReadConfig().mCustomReadProgressMode == 1);
    }
}
