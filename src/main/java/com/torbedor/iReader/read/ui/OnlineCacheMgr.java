/*
 * Keeps one shared CacheStatus for chapter caching progress and pushes it to a listener after
 * every change. setOnCacheStatusChangeListener must be called before any update method, since each
 * update calls the listener directly.
 */
package com.torbedor.iReader.read.ui;

import android.annotation.SuppressLint;

import com.torbedor.iReader.tools.LOG;

public class OnlineCacheMgr
{
	public CacheStatus mStatus=new CacheStatus();		
	private OnCacheStatusChangeListener mListener;

	public void downloadedChap(int index)
	{
		mStatus.cacheLen_Now++;
		// Keeps cacheLen_Need at least cacheLen_Now; for example, Need 5 and Now 5 becomes 6 and 6
		// after one more chapter.
		if(mStatus.cacheLen_Now > mStatus.cacheLen_Need)
		{
			mStatus.cacheLen_Need = mStatus.cacheLen_Now;
		}
		mListener.cacheStatusChange(mStatus);
	}
	
	public void setCacheLen(int cacheLen_Need,int cacheLen_Now)
	{
		// A new cache length clears any earlier error.
		mStatus.error_Id=0;
		mStatus.cacheLen_Need=cacheLen_Need;
		mStatus.cacheLen_Now=cacheLen_Now;
		
		if(mStatus.cacheLen_Now > mStatus.cacheLen_Need)
		{
			mStatus.cacheLen_Need = mStatus.cacheLen_Now;
		}
		
		mListener.cacheStatusChange( mStatus);
	}
	
	public void setErrorId(int id)
	{
		mStatus.error_Id=id;
		mListener.cacheStatusChange( mStatus);
	}
	
	public void setOnCacheStatusChangeListener(OnCacheStatusChangeListener listener)
	{
		mListener=listener;
	}

	public interface OnCacheStatusChangeListener
	{
		public void cacheStatusChange(CacheStatus status);
	}
	
	public class CacheStatus
	{
		public int cacheLen_Need;
		public int cacheLen_Now;	
		public int error_Id;
		
		@SuppressLint("DefaultLocale")
		public void printInfo()
		{
			LOG.E("LOG", String.format("[%d,%d],errorid:%s",cacheLen_Now,cacheLen_Need,error_Id));
		}
	}
	
	public CacheStatus getCurrCacheStatus()
	{
		// Returns the same object that listeners receive, so later updates show through it.
		return mStatus;
	}
}
