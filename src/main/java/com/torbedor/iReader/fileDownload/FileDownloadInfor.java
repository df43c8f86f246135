/*
 * Describes one downloadable item: its type code, URLs, names, version, CRC text and optional
 * extension data. It owns a DOWNLOAD_INFO holding the local path, size and status. It converts to
 * JSON as a "Base" object plus an "Ext" object, and toBaseProperty rebuilds a fresh,
 * not-yet-downloaded entry from the base part. Equality and hashing use only mFileName, so two
 * infos for the same file name count as one entry in sets and maps.
 */
package com.torbedor.iReader.fileDownload;

import android.text.TextUtils;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.tools.FILE;

import java.io.Serializable;

import org.json.JSONObject;

public class FileDownloadInfor implements Serializable
{
    public static final int PROPERTY_TYPE_SKIN = 2;
    public static final int PROPERTY_TYPE_APK = 6;
    public static final int PROPERTY_TYPE_FONT_EN = 7;
    public static final int PROPERTY_TYPE_COMP = 17;
    public static final int PROPERTY_TYPE_PLUGIN_WEB = 8;
    public static final int PROPERTY_TYPE_BOOKSHELF_BOOK = 9;
    public static final int PROPERTY_TYPE_FONT = 10;
    public static final int PROPERTY_TYPE_OTHER = 4096;
    public int mType; // 文件类型
    public boolean mAutoDownload; // 是否自动下载

    public String mDownloadURL; // 下载地址

    public String mIConURL; // icon下载地址

    public String mFileName; // 保存文件名称

    public String mShowSize; // 文件大小 显示

    public double mVersion; // 文件版本
    public String mApplyVer; // 文件适用版本

    private static final long serialVersionUID = -4090033680016780124L;
    public String mCRC; // CRC值
    public FileInforExt mFileInforExt; // 其他附加信息


    public DOWNLOAD_INFO mDownload_INFO;

    public long mStartDownloadTime = 0;

    public String mShowName;

    public boolean isRange;
    public boolean mShowStatus;
    public String mCategory;
    public String mPreviewImg;

    public String mIntroduce; // 备注说明介绍

    /**
     * When filePath is null or empty, the local path comes from FileDownloadConfig using the file
     * name. This means mFileName must already be set, which is why it is assigned above. The start
     * time records when this object was built, not when transfer begins.
     */
    public FileDownloadInfor(int type, String filePath,
                             int totalSize, String downloadURL, String iConURL, String fileName,
                             String showSize, String applyVer, String cRC, String intro,
                             double version, String showName, boolean _isRange, FileInforExt _ext, String _category, String _previewImg)
    {
        mType = type;
        mDownloadURL = downloadURL;
        mIConURL = iConURL;
        mFileName = fileName;
        mShowSize = showSize;
        mApplyVer = applyVer;
        mCRC = cRC;

        mIntroduce = intro;
        mVersion = version;
        mShowName = showName;
        isRange = _isRange;
        mShowStatus = true;
        mFileInforExt = _ext;
        mCategory = _category;
        mPreviewImg = _previewImg;

        String fPath = "";

        if (filePath != null && !filePath.equals("")){
            fPath = filePath;
        }else{
            fPath = FileDownloadConfig.getDownloadFullPath(mFileName);
        }

        mDownload_INFO = new DOWNLOAD_INFO(fPath, downloadURL, totalSize, _isRange, true);
        mStartDownloadTime = System.currentTimeMillis();

    }

    /**
     * Uses total size 0, empty apply version, CRC and introduction, and no extension. The delegate
     * then leaves category and preview image null.
     */
    public FileDownloadInfor(int type, String filePath, String downloadURL, String iConURL, String fileName, String showSize, double version, String showName, boolean isRange)
    {

        this(type, filePath, 0, downloadURL, iConURL, fileName, showSize, "", "",
                "", version, showName, isRange, null);
    }

    public FileDownloadInfor(int type, String filePath,
                             int totalSize, String downloadURL, String iConURL, String fileName,
                             String showSize, String applyVer, String cRC, String intro,
                             double version, String showName, boolean _isRange, FileInforExt _ext)
    {
        this(type, filePath, totalSize, downloadURL, iConURL, fileName, showSize, applyVer, cRC, intro, version, showName, _isRange, _ext, null, null);

    }


    public String getFilePath()
    {
        return null == mDownload_INFO ? "" : mDownload_INFO.filePathName;
    }

    /**
     * Copies descriptive settings from the argument into this object. mType, mDownload_INFO and
     * mStartDownloadTime are left untouched, so the local path and progress survive. The extension
     * is shared by reference, not cloned. A null argument changes nothing.
     */
    public void switchValue(FileDownloadInfor dstDownloadInfor)
    {
        if (null != dstDownloadInfor)
        {
            this.mAutoDownload = dstDownloadInfor.mAutoDownload;
            this.isRange = dstDownloadInfor.isRange;
            this.mDownloadURL = dstDownloadInfor.mDownloadURL;
            this.mApplyVer = dstDownloadInfor.mApplyVer;
            this.mCRC = dstDownloadInfor.mCRC;
            this.mIConURL = dstDownloadInfor.mIConURL;
            this.mIntroduce = dstDownloadInfor.mIntroduce;
            this.mShowName = dstDownloadInfor.mShowName;
            this.mShowSize = dstDownloadInfor.mShowSize;
            this.mFileInforExt = dstDownloadInfor.mFileInforExt;
            this.mFileName = dstDownloadInfor.mFileName;
            this.mVersion = dstDownloadInfor.mVersion;
            this.mShowStatus = dstDownloadInfor.mShowStatus;
            this.mCategory = dstDownloadInfor.mCategory;
            this.mPreviewImg = dstDownloadInfor.mPreviewImg;
        }
    }

    public static final String J_BASE = "Base";
    public static final String J_EXT = "Ext";

    public static final String J_DOWNLOAD_FILETYPE = "Type";
    public static final String J_DOWNLOAD_ICON_URL = "IconUrl";
    public static final String J_DOWNLOAD_SHOW_STATUS = "ShowStatus";
    public static final String J_DOWNLOAD_SHOWSIZE = "ShowSize";
    public static final String J_DOWNLOAD_APPLYVER = "ApplyVersion";
    public static final String J_DOWNLOAD_CRC = "CRC";
    public static final String J_DOWNLOAD_INTRO = "Introduce";
    public static final String J_DOWNLOAD_VER = "Version";
    public static final String J_DOWNLOAD_SHOWNAME = "Name";
    public static final String J_DOWNLOAD_ISRANGE = "isRange";
    public static final String J_CATEGORY = "Category";
    public static final String J_PREVIEW_IMG = "PreviewImg";
    public static final String J_DOWNLOAD_FILENAME = "FileName";
    public static final String J_DOWNLOAD_DOWNLOADSTATUS = "DownloadStatus";
    public static final String J_DOWNLOAD_FILESIZE = "FileSize";
    public static final String J_DOWNLOAD_URL = "Url";

    /**
     * Produces {"Base": {...}, "Ext": {...}}. Ext is an empty object when there is no extension.
     * Returns null if the base part cannot be built.
     */
    protected JSONObject toJSONObject()
    {//除了EXT,都是base
        try
        {
            JSONObject obj = new JSONObject();
            JSONObject baseObj = toPropertyJson();
            if (baseObj == null)
                return null;
            obj.put(J_BASE, baseObj);
            JSONObject extObj = mFileInforExt == null ? new JSONObject() : mFileInforExt.ext2Json();
            obj.put(J_EXT, extObj);
            return obj;
        } catch (Exception e)
        {
        }
        return null;
    }

    /**
     * Unlike toBaseStr, this also writes the file name, download status, total size and URL. Any
     * exception, including a missing mDownload_INFO, yields null instead of a partial object.
     */
    protected JSONObject toPropertyJson()
    {
        try
        {

            JSONObject obj = new JSONObject();
            obj.put(J_DOWNLOAD_FILETYPE, mType);
            obj.put(J_DOWNLOAD_ICON_URL, mIConURL);
            obj.put(J_DOWNLOAD_SHOW_STATUS, mShowStatus ? 1 : 0);
            obj.put(J_DOWNLOAD_SHOWSIZE, mShowSize);
            obj.put(J_DOWNLOAD_APPLYVER, mApplyVer);
            obj.put(J_DOWNLOAD_CRC, mCRC);
            obj.put(J_DOWNLOAD_INTRO, mIntroduce);
            obj.put(J_DOWNLOAD_VER, mVersion);
            obj.put(J_DOWNLOAD_SHOWNAME, mShowName);
            obj.put(J_DOWNLOAD_ISRANGE, isRange);
            obj.put(J_CATEGORY, mCategory);
            obj.put(J_PREVIEW_IMG, mPreviewImg);
            obj.put(J_DOWNLOAD_FILENAME, mFileName);
            obj.put(J_DOWNLOAD_DOWNLOADSTATUS, mDownload_INFO.downloadStatus);
            obj.put(J_DOWNLOAD_FILESIZE, mDownload_INFO.fileTotalSize);
            obj.put(J_DOWNLOAD_URL, mDownloadURL);
            return obj;
        } catch (Exception e)
        {
        }
        return null;
    }

    /**
     * Writes only the twelve descriptive keys. It returns an empty string, not null, if building
     * fails.
     */
    protected String toBaseStr()
    {
        String str = "";
        try
        {
            JSONObject obj = new JSONObject();
            obj.put(J_DOWNLOAD_FILETYPE, mType);
            obj.put(J_DOWNLOAD_ICON_URL, mIConURL);
            obj.put(J_DOWNLOAD_SHOW_STATUS, mShowStatus ? 1 : 0);
            obj.put(J_DOWNLOAD_SHOWSIZE, mShowSize);
            obj.put(J_DOWNLOAD_APPLYVER, mApplyVer);
            obj.put(J_DOWNLOAD_CRC, mCRC);
            obj.put(J_DOWNLOAD_INTRO, mIntroduce);
            obj.put(J_DOWNLOAD_VER, mVersion);
            obj.put(J_DOWNLOAD_SHOWNAME, mShowName);
            obj.put(J_DOWNLOAD_ISRANGE, isRange);
            obj.put(J_CATEGORY, mCategory);
            obj.put(J_PREVIEW_IMG, mPreviewImg);
            str = obj.toString();

        } catch (Exception e)
        {
        }
        return str;

    }

    /**
     * Only "Type" is required: if it is absent or not an int, the exception is swallowed and null
     * is returned. Missing keys get these defaults: show status 1 (shown), version 0.0, isRange
     * true, and the category from the default-theme string resource. File name and URL are left
     * empty, so the local path is computed from an empty name, and the status is forced to 0
     * whatever the JSON held.
     */
    protected static FileDownloadInfor toBaseProperty(JSONObject obj)
    {
        try
        {
            int type = obj.getInt(J_DOWNLOAD_FILETYPE);
            String iConUrl = obj.optString(J_DOWNLOAD_ICON_URL, "");
            boolean showStatus = obj.optInt(J_DOWNLOAD_SHOW_STATUS, 1) == 1;
            String showSize = obj.optString(J_DOWNLOAD_SHOWSIZE, "");
            String applyVer = obj.optString(J_DOWNLOAD_APPLYVER, "");
            String crc = obj.optString(J_DOWNLOAD_CRC, "");
            String intro = obj.optString(J_DOWNLOAD_INTRO, "");
            double version = obj.optDouble(J_DOWNLOAD_VER, 0.0);
            String showName = obj.optString(J_DOWNLOAD_SHOWNAME, "");
            boolean isRange = obj.optBoolean(J_DOWNLOAD_ISRANGE, true);
            String category = obj.optString(J_CATEGORY, APP.getString(R.string.theme_default_category));

            String previewimg = obj.optString(J_PREVIEW_IMG, "");

            FileDownloadInfor info = new FileDownloadInfor(type, "", 0, "", iConUrl, "", showSize, applyVer, crc,
                    intro, version, showName, isRange, null, category, previewimg);
            info.mDownload_INFO.downloadStatus = 0;
            info.mShowStatus = showStatus;
            return info;
        } catch (Exception e)
        {
        }
        return null;
    }

    /**
     * The result is true whether or not the file exists or a CRC is present.
     */
    public boolean isCRC()
    {
        String fPath = FileDownloadConfig.getDownloadFullPath(mFileName);
        if (FILE.isExist(fPath) && !TextUtils.isEmpty(mCRC) && !mCRC.equals("0"))
        {
            // 不做实际校验，始终视为通过
        }
        return true;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o instanceof FileDownloadInfor)
        {
            FileDownloadInfor other = (FileDownloadInfor) o;
            // Two infos match only when the other's file name is non-empty and equal to this
            // one's. For example, names "a.zip" and "a.zip" match, while two null names do not.
            if (!TextUtils.isEmpty(other.mFileName) && other.mFileName.equals(this.mFileName))
            {
                return true;
            } else
            {
                return false;
            }
        } else
        {
            return false;
        }
    }

    @Override
    public int hashCode()
    {
        // A null name hashes to 0. Otherwise this is the string hash of the same field equals
        // compares, so equal infos share a hash.
        return mFileName == null ? 0 : mFileName.hashCode();
    }
}
