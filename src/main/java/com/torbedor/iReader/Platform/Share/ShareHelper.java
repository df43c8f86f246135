package com.torbedor.iReader.Platform.Share;

import android.app.Activity;

import com.torbedor.iReader.app.APP;

/**
 * Shares to the chat app: target 1 is a chat (friend), target 2 the timeline. Without a target the
 * link share sheet opens and the user picks one.
 */
public class ShareHelper
{
	public static final int TARGET_SESSION = 1;
	public static final int TARGET_TIMELINE = 2;

	/** Listener given with a share sheet; it hears the share the user picks there. */
	private static IShareListener sSheetListener;

	public static void share(int target, String title, String content, String linkUrl, String imgPath)
	{
		IShareListener listener = sSheetListener;
		sSheetListener = null;
		share(target, title, content, linkUrl, imgPath, null, listener);
	}

	public static void share(int target, String imgPath)
	{
		ShareBean bean = new ShareBean(target);
		bean.mImagePath = imgPath;
		doShare(bean, null);
	}

	public static void share(int target, String title, String content, String linkUrl, String imgUrl,
			Object extra, IShareListener listener)
	{
		ShareBean bean = new ShareBean(target);
		bean.mTitle = title;
		bean.mContent = content;
		bean.mLinkUrl = linkUrl;
		bean.mImagePath = imgUrl;
		doShare(bean, listener);
	}

	/** Opens the share sheet for the link. */
	public static void shareLink(String title, String content, String linkUrl, String imgUrl,
			Object extra, IShareListener listener)
	{
		Activity activity = APP.getCurrActivity();
		if (activity == null)
		{
			if (listener != null)
				listener.onFail(null);
			return;
		}
		sSheetListener = listener;
		LinkShareDialogHelper helper = new LinkShareDialogHelper(activity);
		helper.setData(title, content, linkUrl, imgUrl);
		helper.show();
	}

	/** A mini program page goes to a chat; linkUrl is shown where the page cannot open. */
	public static void shareMiniProgram(String title, String content, String linkUrl, String path,
			String imgUrl, IShareListener listener)
	{
		ShareBean bean = new ShareBean(TARGET_SESSION);
		bean.mTitle = title;
		bean.mContent = content;
		bean.mLinkUrl = linkUrl;
		bean.mMiniProgramPath = path;
		bean.mImagePath = imgUrl;
		doShare(bean, listener);
	}

	private static void doShare(ShareBean bean, IShareListener listener)
	{
		SharingBase sharing = new ChatSharing(bean);
		sharing.setShareListener(listener);
		if (sharing.isSessionValid())
			sharing.onShare();
		else
			sharing.author();
	}
}
