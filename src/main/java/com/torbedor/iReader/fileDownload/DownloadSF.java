/*
 * Fetches the list of downloadable skins or fonts for a type code from the theme URL and merges
 * each entry into FileDownloadManager. load starts the HTTP request; on event type 5 the reply
 * text goes through parse, and the listener receives the merged records. New paths are added to
 * the manager. Known paths are updated in place and keep their auto-download flag.
 */
package com.torbedor.iReader.fileDownload;

import android.text.TextUtils;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 从服务器取皮肤(2)、字体(10 中文 / 7 英文)的下载列表，加入 FileDownloadManager 后回调
 */
public class DownloadSF
{
    public interface IFSListener
    {
        void onLoadFinish(int type, ArrayList<FileDownloadInfor> list);
    }

    private final IFSListener mListener;

    public DownloadSF(IFSListener listener)
    {
        mListener = listener;
    }

    /**
     * @param autoDownload 列表中的新项标为自动下载
     */
    public void load(final int type, final boolean autoDownload)
    {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener()
        {
            @Override
            public void onHttpEvent(AbsHttpChannel httpChannel, int eventType, Object data)
            {
                // Other event types are ignored, so the listener hears only about event 5.
                if (eventType == 5)
                {
                    ArrayList<FileDownloadInfor> list = parse(type, (String) data, autoDownload);
                    if (mListener != null)
                    {
                        mListener.onLoadFinish(type, list);
                    }
                }
            }
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_THEME + type));
    }

    static ArrayList<FileDownloadInfor> parse(int type, String result, boolean autoDownload)
    {
        ArrayList<FileDownloadInfor> list = new ArrayList<FileDownloadInfor>();
        if (TextUtils.isEmpty(result))
        {
            return list;
        }
        try
        {
            String trimmed = result.trim();
            JSONArray arr;
            // A reply starting with [ is read as the array itself, and an object uses its body
            // array. An object without body yields a null array and so an empty list.
            if (trimmed.startsWith("["))
            {
                arr = new JSONArray(trimmed);
            } else
            {
                JSONObject obj = new JSONObject(trimmed);
                arr = obj.optJSONArray("body");
            }
            int length = arr == null ? 0 : arr.length();
            for (int i = 0; i < length; i++)
            {
                JSONObject item = arr.getJSONObject(i);
                FileDownloadInfor base = FileDownloadInfor.toBaseProperty(item);
                // Only the last path segment of the server file name is kept, so a/b/font.ttf
                // becomes font.ttf.
                String fileName = new File(item.optString(FileDownloadInfor.J_DOWNLOAD_FILENAME, "")).getName();
                String url = item.optString(FileDownloadInfor.J_DOWNLOAD_URL, "");
                // Entries missing a base record, file name or URL are skipped without ending the
                // loop.
                if (base == null || TextUtils.isEmpty(fileName) || TextUtils.isEmpty(url))
                {
                    continue;
                }
                boolean isFont = base.mType == FileDownloadInfor.PROPERTY_TYPE_FONT || base.mType == FileDownloadInfor.PROPERTY_TYPE_FONT_EN;
                String path = isFont ? PATH.getFontDir() + fileName : FileDownloadConfig.getDownloadFullPath(fileName);
                FileDownloadInfor info = new FileDownloadInfor(base.mType, path, item.optInt(FileDownloadInfor.J_DOWNLOAD_FILESIZE, 0),
                        url, base.mIConURL, fileName, base.mShowSize, base.mApplyVer, base.mCRC, base.mIntroduce, base.mVersion,
                        base.mShowName, base.isRange, null, base.mCategory, base.mPreviewImg);
                info.mShowStatus = base.mShowStatus;
                FileDownloadInfor old = FileDownloadManager.getInstance().getProperty(path);
                if (old == null)
                {
                    info.mAutoDownload = autoDownload;
                    FileDownloadManager.getInstance().add(info);
                } else
                {
                    // An existing record keeps its own auto-download choice, takes the new values
                    // through switchValue and is saved. The list gets the manager's stored object,
                    // not info.
                    info.mAutoDownload = old.mAutoDownload;
                    old.switchValue(info);
                    FileDownloadManager.getInstance().saveTask(path);
                }
                list.add(FileDownloadManager.getInstance().getProperty(path));
            }
        } catch (Exception e)
        {
            // A malformed reply or item stops parsing. Entries merged before the error stay in the
            // manager and in the returned list.
            LOG.e(e);
        }
        return list;
    }
}
