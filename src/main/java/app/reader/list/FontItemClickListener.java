/*
 * Click handler for a font row. Depending on the item's type and download status, it applies the
 * font, logs a BEvent analytics event, or starts, pauses or resumes the font's download. Items of
 * type 4096 are switched to directly, with no network or file checks. Every other click first
 * requires network access, then branches on downloadInfo.status. It reaches FileDownloadManager
 * only after confirming the font directory exists.
 */
package app.reader.list;

import android.support.v4.util.ArrayMap;
import android.view.View;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.read.iReader.plugin.R;

class FontItemClickListener implements View.OnClickListener {

    final FontListAdapter.FontViewHolder holder;
    FontItemClickListener(FontListAdapter.FontViewHolder holder){
        this.holder=holder;
    }


    @Override
    public void onClick(View view) {
        if (holder.fontItem == null) {
            return;
        }
        // The listener receives the item name and holder.position; the use_font event is logged
        // even when the adapter has no OnFontChangeListener.
        if (holder.fontItem.type == 4096) {
            if (holder.adapter.listener instanceof FontListAdapter.OnFontChangeListener) {
                ((FontListAdapter.OnFontChangeListener) holder.adapter.listener).onChangeFontName(holder.fontItem.name, holder.position);
            }
            ArrayMap<String, String> map = new ArrayMap<String, String>();
            map.put("val", holder.fontItem.name);
            BEvent.event("use_font", map);

            return;
        }
        // This check comes before the status branches, so even an item with status 4 cannot be
        // applied while the network is unavailable.
        if (PluginRely.isNetInvalid()) {
            APP.showToast(R.string.network_general_error);
            return;
        }
        // Clicks on items with status 5 are ignored.
        if (holder.fontItem.downloadInfo.status == 5) {
            return;
        }
        String fontPath = holder.fontItem.downloadInfo.filePath;                // 加载完成
        if (holder.fontItem.downloadInfo.status == 4) {
            // Clicking the font already in use only logs font_in_use and does not apply it again.
            if (holder.isFontInUse(holder.fontItem, holder.position)) {
                ArrayMap<String, String> map = new ArrayMap<String, String>();
                map.put("val", holder.fontItem.name);
                BEvent.event("font_in_use", map);
                return;
            }
            holder.applyFont(fontPath, holder.position);
            // 将使用次数加一
            ArrayMap<String, String> map = new ArrayMap<String, String>();
            map.put("val", holder.fontItem.name);
            BEvent.event("use_font", map);
            return;
        }

        // 未下载/暂停下载
        if (holder.fontItem.downloadInfo.status == 0 || holder.fontItem.downloadInfo.status == 4) {
            BEvent.event("down_font", holder.fontItem.name);
        } else if (holder.fontItem.downloadInfo.status == 1) {
            BEvent.event("suspend_down_font", holder.fontItem.name);
        } else {
            BEvent.event("continue_down_font", holder.fontItem.name);
        }

        // Status 1 stops after its event, so FileDownloadManager is not called for it.
        if (holder.fontItem.downloadInfo.status == 1) {
            return;
        }
        // The result of createDir is not consulted; isDirExist decides, and on failure a toast is
        // shown before any download call.
        String path = PATH.getFontDir();
        FILE.createDir(path);
        if (!FILE.isDirExist(path)) {
            APP.showToast(R.string.create_folder_fail);
            return;
        }
        // 开始下载
        FileDownloadManager.getInstance().changeStatus(fontPath);
    }

}
