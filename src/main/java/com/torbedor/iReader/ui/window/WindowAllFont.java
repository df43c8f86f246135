package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torbedor.iReader.app.FontMgr;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 字体面板
 * <p>
 * The fonts the reader can lay the text out with (the system font and those FontMgr found); the
 * chosen one becomes the reading font at once.
 */
public class WindowAllFont extends AbsWindow {

    private ConfigChanger mConfigChanger;
    private ListView mList;
    private final List<String> mFonts = new ArrayList<>();

    public WindowAllFont(Context context) {
        super(context);
    }

    public void setConfigChanger(ConfigChanger changer) {
        mConfigChanger = changer;
    }

    @Override
    public void build(int id) {
        super.build(id);
        mList = new ListView(mContext);
        mList.setBackgroundColor(ConfigMgr.getInstance().getGeneralConfig().isReadNightMode() ? Color.rgb(0x22, 0x22, 0x22)
                : Color.rgb(0xF7, 0xF7, 0xF7));
        mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
                if (mConfigChanger != null && position < mFonts.size()) {
                    mConfigChanger.fontFamilyTo(mFonts.get(position));
                }
                close();
            }
        });
        addButtom(mList);
        mList.getLayoutParams().height = Util.dipToPixel2(320);
        refresh();
    }

    /** Lists the fonts again, with the reading font checked. */
    private void refresh() {
        mFonts.clear();
        mFonts.add(Config_Read.FONT_SYSTEM_DEFAULT);
        for (String name : FontMgr.getInstance().getFontNames()) {
            if (!mFonts.contains(name)) {
                mFonts.add(name);
            }
        }
        mList.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_single_choice, mFonts));
        int current = mFonts.indexOf(ConfigMgr.getInstance().getReadConfig().mFontFamily);
        if (current >= 0) {
            mList.setItemChecked(current, true);
        }
    }

    /**
     * A font download moved on (FileDownloadStatus of the reader's handler, message 99999); a
     * finished font shows up in the list.
     */
    public void onDownloadStatus(Object status) {
        if (mList != null) {
            refresh();
        }
    }
}
