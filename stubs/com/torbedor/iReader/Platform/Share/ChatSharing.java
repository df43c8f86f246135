// Stand-in for the chat app's share SDK (an outside vendor SDK, not on Maven Central): the share
// target that ShareHelper hands a ShareBean to. No chat app is present here, so there is no session
// to share with and signing in to one fails: every share ends in onFail.
package com.torbedor.iReader.Platform.Share;

public class ChatSharing extends SharingBase
{
	public ChatSharing(ShareBean shareBean)
	{
		super(shareBean);
	}

	@Override
	public void author()
	{
		onFail(null);
	}

	@Override
	public boolean isSessionValid()
	{
		return false;
	}

	@Override
	public void onShare()
	{
		onFail(null);
	}
}
