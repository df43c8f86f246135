package com.torbedor.iReader.Platform.Share;

/**
 * Result of a share.
 */
public interface IShareListener
{
	void onSuccess();

	void onFail(String msg);
}
