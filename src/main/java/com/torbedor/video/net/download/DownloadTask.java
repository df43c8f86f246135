/*
 * Pairs a task id with the IDownload that carries it out, so DownloadManager can register and find
 * tasks by id.
 */
package com.torbedor.video.net.download;

public class DownloadTask {
	
	String mId;
	IDownload mDownload;
	
	public DownloadTask(String pTaskId, IDownload pDownload) {
		super();
		
		mId = pTaskId;
		mDownload = pDownload;
	}
	
	public IDownload getDownload() {
		return mDownload;
	}

	public String getTaskId() {
		return mId;
	}
	
}
