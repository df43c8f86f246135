/*
 * Keeps a process-wide registry of download tasks keyed by task id, reached through a lazily
 * created singleton; lookups, additions and removals all synchronize on that one instance.
 */
package com.torbedor.video.net.download;

import java.util.LinkedHashMap;
import java.util.Map;

public class DownloadManager {
	private static DownloadManager mInstance;
	
	private Map<String, DownloadTask> mTasks;
	
	
	private DownloadManager() {
		super();
		
		init();
	}
	
	public static DownloadManager getInstance() {
		if(mInstance == null) {
			synchronized (DownloadManager.class) {
				if(mInstance == null) {
					mInstance = new DownloadManager();
				}
			}
		}
		return mInstance;
	}
	
	
	private void init() {
		if(mTasks == null) {
			mTasks = new LinkedHashMap<String, DownloadTask>();
		}
	}
	
	public synchronized DownloadTask getDownloadTask(String pId) {
		return mTasks.get(pId);
	}
	
	
	public synchronized void addTask(DownloadTask pTask) {
		
		// A task whose id is already present replaces the earlier entry, and LinkedHashMap keeps
		// that key at its first insertion position.
		mTasks.put(pTask.getTaskId(), pTask);
		
	}
	
	public synchronized void removeTask(String pId) {
		mTasks.remove(pId);
	}
	
	public synchronized void cancelTask(String pId) {
	}
	
}
