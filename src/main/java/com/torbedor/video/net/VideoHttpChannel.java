/*
 * Adapts AbsHttpChannel for video code by returning the network handler given at construction and
 * a logger that forwards to Android's Log.
 */
package com.torbedor.video.net;

import android.util.Log;

import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.ILog;
import com.torbedor.net.INetWork;

public class VideoHttpChannel extends AbsHttpChannel {
	
	private INetWork mNetWork;
	
	public VideoHttpChannel(INetWork pNetWork) {
		super(pNetWork);
		
		mNetWork = pNetWork;
	}
	
	@Override
	protected ILog getLogHandler() {
		return new ILog() {
			
			@Override
			public void I(String pTag, String pMsg) {
				Log.i(pTag, pMsg);
			}
			
			@Override
			public void E(String pTag, String pMsg) {
				Log.e(pTag, pMsg);
			}
		};
	}

	@Override
	protected INetWork getNetWorkHandler() {
		return mNetWork;
	}
}
