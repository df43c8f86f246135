/*
 * Builds its layout in code: a weighted grid of the selected pack's emots above a fixed-height row
 * that holds a scrolling tab strip and a delete button. updateData fetches the packs for the
 * current entrance from ZyEditorHelper, rebuilds one tab per pack, and reselects curPack. It also
 * makes this view ZyeditorFetcher's listener, so fetch callbacks trigger another reload. Emot and
 * delete clicks go to the nearest ZyEditorView ancestor. keyboardShown only records which of
 * showKeyboard and showEmot was called last.
 */
package com.torbedor.iReader.ui.view.widget.editor.emot;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorBEventUtil;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorView;
import com.torbedor.iReader.ui.view.widget.editor.ZyeditorFetcher;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotInfo;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotPackInfo;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Emot panel under the editor's control bar: the emots of the chosen pack in a grid, and below it
 * a bar with one tab per pack of the entrance and a delete button. Its height is set by
 * ZyEditorView; it tells the editor which emot was clicked.
 */
public class ZyEditorEmotView extends LinearLayout implements ZyeditorFetcher.HttpFinishListener {

    /**
     * Converted once when the class loads. Tabs and the delete button are 1.5 times this wide,
     * that is 40dp tall by 60dp wide.
     */
    private static final int TAB_HEIGHT = Util.dipToPixel2(40);

    private int entrance;
    private boolean keyboardShown;   // 最近一次切换的是键盘
    /**
     * Replaced as a whole by updateData. curPack indexes into it and is reset to 0 whenever it
     * would fall outside the list.
     */
    private List<EmotPackInfo> packs = new ArrayList<>();
    private int curPack;

    private GridView grid;
    private LinearLayout tabBar;
    private EmotAdapter adapter;

    public ZyEditorEmotView(Context context) {
        super(context);
        init(context);
    }

    public ZyEditorEmotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        grid = new GridView(context);
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        adapter = new EmotAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ZyEditorView editorView = getEditorView();
                // The size check covers an empty pack list. position comes from the grid, so it
                // lies within the adapter's list.
                if (editorView != null && curPack < packs.size()) {
                    editorView.clickEmot(packs.get(curPack), adapter.getItem(position));
                }
            }
        });
        // Height 0 with weight 1 gives the grid all the height left after the bottom row.
        addView(grid, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout bottom = new LinearLayout(context);
        bottom.setOrientation(HORIZONTAL);
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        tabBar = new LinearLayout(context);
        tabBar.setOrientation(HORIZONTAL);
        scroll.addView(tabBar);
        // The tab strip takes the width left over; the delete button keeps a fixed width.
        bottom.addView(scroll, new LayoutParams(0, TAB_HEIGHT, 1));
        ImageView delete = new ImageView(context);
        delete.setImageResource(android.R.drawable.ic_input_delete);
        delete.setScaleType(ImageView.ScaleType.CENTER);
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ZyEditorView editorView = getEditorView();
                if (editorView != null) {
                    editorView.delEmot();
                }
            }
        });
        bottom.addView(delete, new LayoutParams(TAB_HEIGHT * 3 / 2, TAB_HEIGHT));
        addView(bottom, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, TAB_HEIGHT));
    }

    /**
     * Walks up the parent chain and returns null when no ancestor is a ZyEditorView, for example
     * while detached. Every caller checks for null.
     */
    final ZyEditorView getEditorView() {
        ViewParent parent = getParent();
        while (parent != null && !(parent instanceof ZyEditorView)) {
            parent = parent.getParent();
        }
        return (ZyEditorView) parent;
    }

    /**
     * Only stored here; the next updateData uses it to choose the packs.
     */
    public void setEntrance(int entrance) {
        this.entrance = entrance;
    }

    /**
     * Only the entrance is kept; it decides which packs the next updateData loads.
     */
    public void initBEvent(String source, String page, int entrance) {
        this.entrance = entrance;
    }

    public void showEmot() {
        keyboardShown = false;
        // Loads packs only while none are held; later changes arrive through the fetcher callbacks
        // below.
        if (packs.isEmpty()) {
            updateData();
        }
    }

    public void showKeyboard() {
        keyboardShown = true;
    }

    public boolean isKeyboardShown() {
        return keyboardShown;
    }

    /**
     * Reloads the packs of the entrance from ZyeditorFetcher and listens for its next update.
     */
    public void updateData() {
        // The SoftReference lets the fetcher reach this view without keeping it in memory. Each
        // call overwrites the static field, so the panel that last ran updateData is the one
        // notified.
        ZyeditorFetcher.sHttListener = new SoftReference<ZyeditorFetcher.HttpFinishListener>(this);
        packs = ZyEditorHelper.getLstEmot(entrance);
        // Keeps the old selection when it is still valid. For example, with 3 packs and curPack 4
        // the selection becomes 0.
        if (curPack >= packs.size()) {
            curPack = 0;
        }
        tabBar.removeAllViews();
        for (int i = 0; i < packs.size(); i++) {
            // A final copy so each tab's click listener remembers its own position.
            final int index = i;
            EmotPackInfo pack = packs.get(i);
            ImageView tab = new ImageView(getContext());
            tab.setScaleType(ImageView.ScaleType.FIT_CENTER);
            int padding = Util.dipToPixel2(8);
            tab.setPadding(padding, padding, padding, padding);
            ZyEditorHelper.setBitmap(tab, false, pack.id, pack.icon);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ZyEditorView editorView = getEditorView();
                    // Reports the click before switching the grid to that pack.
                    ZyEditorBEventUtil.clickEmotPack(entrance, editorView != null && editorView.isIdeaInBook(), packs.get(index));
                    selectPack(index);
                }
            });
            tabBar.addView(tab, new LayoutParams(TAB_HEIGHT * 3 / 2, TAB_HEIGHT));
        }
        // Brings tab alpha, column count and grid content in line with the new pack list.
        selectPack(curPack);
    }

    /**
     * Marks the chosen tab fully opaque and the others at 50% alpha. Character packs
     * (PACK_TYPE_CHAR) show 3 columns of text; other packs show 7 columns of images. An index past
     * the list, as with no packs, empties the grid.
     */
    private void selectPack(int index) {
        curPack = index;
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            tabBar.getChildAt(i).setSelected(i == index);
            tabBar.getChildAt(i).setAlpha(i == index ? 1f : 0.5f);
        }
        EmotPackInfo pack = index < packs.size() ? packs.get(index) : null;
        boolean isChar = pack != null && pack.type == ZyEditorHelper.PACK_TYPE_CHAR;
        grid.setNumColumns(isChar ? 3 : 7);
        // A missing pack or a null sticker_info becomes an empty list, so the adapter never holds
        // null.
        adapter.setData(pack == null || pack.sticker_info == null ? new ArrayList<EmotInfo>() : pack.sticker_info, isChar);
    }

    @Override
    public void update(boolean isChanged) {
        // Reloads only when the fetcher reports a change; the two callbacks below always reload
        // the whole panel.
        if (isChanged) {
            updateData();
        }
    }

    @Override
    public void updateAfterFee(int id) {
        updateData();
    }

    @Override
    public void updateAsset(List<EmotPackInfo> lstPackInfo) {
        updateData();
    }

    /**
     * Holds the list passed to setData, not a copy. Item ids are the positions.
     */
    private static class EmotAdapter extends BaseAdapter {
        private List<EmotInfo> emots = new ArrayList<>();
        private boolean isChar;

        void setData(List<EmotInfo> emots, boolean isChar) {
            this.emots = emots;
            this.isChar = isChar;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return emots.size();
        }

        @Override
        public EmotInfo getItem(int position) {
            return emots.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EmotInfo emot = emots.get(position);
            // Every cell is 44dp tall in both modes.
            int height = Util.dipToPixel2(44);
            // 字符表情显示文字，图片表情显示图标
            if (isChar) {
                // Reuses convertView only if it is already the right widget class, because
                // character packs and image packs produce different views.
                TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
                text.setGravity(Gravity.CENTER);
                text.setSingleLine(true);
                text.setText(emot.sticker_str);
                text.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                return text;
            }
            ImageView img = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
            img.setScaleType(ImageView.ScaleType.FIT_CENTER);
            int padding = Util.dipToPixel2(6);
            img.setPadding(padding, padding, padding, padding);
            img.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            ZyEditorHelper.setBitmap(img, true, emot.id, emot.sticker_url);
            return img;
        }
    }
}
