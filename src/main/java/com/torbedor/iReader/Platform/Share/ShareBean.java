package com.torbedor.iReader.Platform.Share;

/**
 * What is shared: a link (title, text, url, picture), a picture alone (mImagePath), or a mini
 * program page (mMiniProgramPath with the link as its fallback).
 */
public class ShareBean
{
	/** ShareHelper.TARGET_* */
	public int mTarget;
	public String mTitle;
	public String mContent;
	public String mLinkUrl;
	/** Local path or URL of the picture. */
	public String mImagePath;
	public String mMiniProgramPath;

	public ShareBean(int target)
	{
		mTarget = target;
	}

	public boolean isImageOnly()
	{
		return mLinkUrl == null && mMiniProgramPath == null && mImagePath != null;
	}
}
