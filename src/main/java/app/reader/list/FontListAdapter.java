/*
 * RecyclerView adapter listing fonts, each shown with its name and a FontStatusView built from its
 * download status, progress and whether it is the font in use. Binding reconciles the item's
 * recorded status with the files on disk. isFontInUse compares a font's family name with the
 * configured Chinese or English family. For a matching Chinese entry it caches that family so a
 * later FOLLOW_CHINESE_FONT entry can copy it. Clicks go to FontItemClickListener, which calls the
 * holder's isFontInUse and applyFont. applyFont registers the font with FontMgr and reports its
 * family name to an OnFontChangeListener.
 */
package app.reader.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.reader.listener.ItemClickListener;
import com.torbedor.iReader.app.FontMgr;
import com.torbedor.iReader.fileDownload.FontItem;
import com.torbedor.iReader.fileDownload.UI.FontStatusView;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Font.TTCFont;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;
import com.torbedor.read.iReader.plugin.R;
import download.FontProgressCalculator;

public class FontListAdapter extends BaseRecyclerAdapter {


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createItemView, so this cast always succeeds.
        bindItemView((FontViewHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
       return createItemView(parent,viewType);
    }

    /**
     * Extends the item listener so one listener passed to setListener can also receive font
     * changes; callers detect this with instanceof.
     */
    public interface OnFontChangeListener extends ItemClickListener<FontItem> {
        void onChangeFontName(String fontName, int type);
    }

    private int padding;
    private static final String SYSTEM_DEFAULT_FONT = "系统默认";
    private static final String FOLLOW_CHINESE_FONT = "跟随中文";
    /**
     * Set as a side effect of isFontInUse when a type-0 check matches, and read by updateProgress
     * for the FOLLOW_CHINESE_FONT entry.
     */
    private String selectedFontFamily;
    private String selectedFontEnFamily;
    public class FontViewHolder extends RecyclerView.ViewHolder {
        int position;
        public FontItem fontItem;
        /**
         * One listener per holder, reused across binds; it reads this holder's fontItem and
         * position at click time.
         */
        private View.OnClickListener clickListener = new FontItemClickListener(this);

        final FontListAdapter adapter;
        View itemView;
        FontStatusView statusView;
        TextView nameView;

        public FontViewHolder(View view) {
            super(view);
            adapter = FontListAdapter.this;
            itemView = view;
            nameView = (TextView) view.findViewById(R.id.download_item_Name);
            statusView = (FontStatusView) view.findViewById(R.id.tv_download_item_Status);
        }

        private void bind(FontItem item, int position) {
            itemView.setOnClickListener(clickListener);
            nameView.setTag(this);
            this.fontItem = item;
            if(fontItem==null){
                return;
            }

            double progress = 0;
            // Only types 10 and 7 are checked against disk; other types keep their stored status
            // and zero progress.
            if (fontItem.type == 10 || fontItem.type == 7) {
                boolean isExist = FILE.isExist(fontItem.downloadInfo.filePath);
                switch (fontItem.downloadInfo.status) {
                    // A status 4 item whose file is gone is reset to -1.
                    case 4:
                        if (!isExist) {
                            fontItem.downloadInfo.status = -1;
                        }
                        break;
                    case 5:
                        progress = 100;
                        break;
                    default:
                        // A file found under any other status promotes the item to status 4 with
                        // progress 1. Otherwise, if the temporary file exists, partial progress is
                        // computed from downloadSize and fileSize.
                        if (isExist) {
                            progress = 1;
                            fontItem.downloadInfo.status = 4;
                        } else {
                            if (FILE.isExist(fontItem.downloadInfo.tempFilePath)) {
                                progress = FontProgressCalculator.getProgress(fontItem.downloadInfo.downloadSize, fontItem.downloadInfo.fileSize);
                            }
                        }
                        break;
                }
            }
            // The status changes above are written into the FontItem itself, so they outlast this
            // bind.
            updateProgress(progress);
        }

        private void updateProgress(double progress) {
            nameView.setText(fontItem.name);
            statusView.setStatus(fontItem.downloadInfo.status, progress, isFontInUse(fontItem, position), fontItem.description);
            // “跟随中文”项沿用当前选中的中文字体
            if (FOLLOW_CHINESE_FONT.equals(fontItem.name)) {
                // selectedFontFamily is current only if the matching Chinese entry was checked
                // earlier; before that it is still null, so the result depends on bind order.
                fontItem.fontFamily = selectedFontFamily;
            }
        }

        /**
         * Type 0 resolves the Chinese family and any other type the English one. An empty
         * mFontFamily gives SYSTEM_DEFAULT_FONT, and an mFontEnFamily that is empty or equal to
         * that Chinese result gives FOLLOW_CHINESE_FONT.
         */
        private String resolveFontFamily(int type) {
            String fontName;
            if (type == 0) {
                fontName = ConfigMgr.getInstance().getReadConfig().mFontFamily;
                // 系统默认
                if (TextUtils.isEmpty(fontName)) {
                    fontName = SYSTEM_DEFAULT_FONT;
                }
            } else {
                fontName = ConfigMgr.getInstance().getReadConfig().mFontEnFamily;
                // The recursive call with 0 goes only one level deep, because type 0 never
                // recurses.
                if (TextUtils.isEmpty(fontName) || fontName.equals(resolveFontFamily(0))) {
                    fontName = FOLLOW_CHINESE_FONT;
                }
            }
            return fontName;
        }

        public void refreshStatus() {
            // Unlike bind, this ignores files on disk; a status -1 item that already shows
            // progress is switched to status 1.
            double progress = FontProgressCalculator.getProgress(fontItem.downloadInfo.downloadSize, fontItem.downloadInfo.fileSize);
            if (fontItem.downloadInfo.status == 5) {
                progress = 100;
            } else if (fontItem.downloadInfo.status == -1 && progress > 0) {
                fontItem.downloadInfo.status = 1;
            }
            statusView.setStatus(fontItem.downloadInfo.status, progress, isFontInUse(fontItem, position), fontItem.description);
        }

        /**
         * A match needs both names to be non-empty, so an unnamed item never counts as in use.
         */
        final boolean isFontInUse(FontItem item, int type) {
            String target = resolveFontFamily(type);
            String name = getFontFamilyName(item);
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(target)) {
                return false;
            }
            boolean result = name.equals(target);
            if (result && type == 0) {
                selectedFontFamily = item.fontFamily;
                selectedFontEnFamily = item.getEnFontFamily();
            }
            return result;
        }

        private String getFontFamilyName(FontItem item) {
            // Items without a file path are matched by their display name, and downloaded ones by
            // the family name FontMgr holds for the path.
            if (TextUtils.isEmpty(item.downloadInfo.filePath)) {
                return item.name;
            }
            return FontMgr.getInstance().getFontName(item.downloadInfo.filePath);
        }

        void applyFont(String fontPath, int position) {
            TTCFont reader = new TTCFont();
            String fontFamilyName = "";
            // If reading the name fails, the font is not registered with FontMgr and the listener
            // is told SYSTEM_DEFAULT_FONT instead.
            try {
                fontFamilyName = reader.getFontName(fontPath);
                FontMgr.getInstance().put(fontFamilyName, fontPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(fontFamilyName)) {
                fontFamilyName = SYSTEM_DEFAULT_FONT;
            }
            if (listener instanceof OnFontChangeListener) {
                ((OnFontChangeListener) listener).onChangeFontName(fontFamilyName, position);
            }
        }

    }

    public FontListAdapter(Context context) {
        super(context);
        padding = Util.dipToPixel(context, 10);
    }
    public FontViewHolder createItemView(ViewGroup parent,int vType){
        View itemView = inflater.inflate(R.layout.item_all_font, parent, false);
        return new FontViewHolder(itemView);
    }

    /**
     * The cast is needed because this adapter extends the raw BaseRecyclerAdapter type.
     */
    public void bindItemView(FontViewHolder holder,int position){
        FontItem item = (FontItem) getItem(position);
        holder.bind(item, position);
    }
}
