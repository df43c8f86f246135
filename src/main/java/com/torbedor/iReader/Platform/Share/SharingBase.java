/*
 * Base for share implementations: subclasses supply author, isSessionValid and onShare. They
 * report the outcome through onSuccess or onFail, which notify the listener and then clear it.
 */
package com.torbedor.iReader.Platform.Share;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.STR;

import java.lang.ref.SoftReference;

/**
 * 分享的基类
 */
public abstract class SharingBase
{
	/**
	 * The listener is held through a SoftReference, so it may be collected if nothing else holds
	 * it, and callbacks are then skipped silently.
	 */
	private SoftReference<IShareListener> mListener;
	protected ShareBean mShareBean;
	
	protected SharingBase(ShareBean shareBean)
	{
		this.mShareBean = shareBean;
	}
	
	/**
	 * 设置分享回调接口实例 
	 */
	public void setShareListener(IShareListener listener)
	{
		this.mListener = listener == null ? null : new SoftReference<IShareListener>(listener);
	}
	
	/**
	 * 分享成功 
	 */
	protected void onSuccess()
	{
		if (null != mListener && null != mListener.get())
			mListener.get().onSuccess();
		// Clearing the listener after the first outcome means any later onSuccess or onFail
		// reaches no listener.
		recycle();
	}

	/**
	 * 分享失败 
	 */
	public void onFail(String msg)
	{
		// The toast appears only for a non-empty message; the listener is notified either way.
		if(!STR.isEmptyNull(msg)){
			APP.showToast(msg);
		}
		if (null != mListener && null != mListener.get())
			mListener.get().onFail(msg);
		recycle();
		
	}
	
	public abstract void author();
	
	/**
	 * 检测分享的相关账户身份是否有效
	 */
	public abstract boolean isSessionValid();
	
	/**
	 * 发起分享
	 */
	public abstract void onShare();
	
	/**
	 * 回收 
	 */
	protected void recycle()
	{
		mListener = null;
	}
}
