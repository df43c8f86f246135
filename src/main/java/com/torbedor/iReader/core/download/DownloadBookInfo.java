/*
 * Holds the details of one book to download, checks that the required ones are set, and builds the
 * default local file path from the book directory, book name and file extension.
 */
package com.torbedor.iReader.core.download;

import android.text.TextUtils;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;

public class DownloadBookInfo
{
    public int mBookID;
    public String mBookName;
    public String mDownloadURL;
    public String mFileName;
    public int mResourceType;
    public int mResourceId;
    public String mResourceName;
    public int mResourceVersion;

    public boolean isValid()
    {
        // Only name, URL, file name and a positive ID are required; the resource fields are not
        // checked.
        return !TextUtils.isEmpty(mBookName) && !TextUtils.isEmpty(mDownloadURL) && !TextUtils.isEmpty(mFileName) && mBookID > 0;
    }

    public String getDefaultSavePath()
    {
        // The extension comes from mFileName; when it has none, "ebk3" is used.
        String filetype = FILE.getExt(mFileName);
        if (TextUtils.isEmpty(filetype))
            filetype = "ebk3";
        return PATH.getBookDir() + mBookName + "." + filetype;
    }

}
