/*
 * Buffers events in memory, numbers them in arrival order, and appends them one per line to the
 * mob_analysis log file. It writes either when the queue reaches the configured cache size or when
 * the caller forces it. If the file is already over 80 KB, it is first renamed to a uniquely named
 * file with the same suffix and an upload is triggered. Lines are XOR-encrypted unless debug mode
 * is on.
 */
package com.torbedor.iReader.Platform.Collection.base;

import android.text.TextUtils;

import com.torbedor.iReader.Platform.Collection.BEvent;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

public class EventQueue {
	public static final int MAX_QUEUE_SIZE = 20;
	/**
	 * 1024 * 80 = 81920 bytes. The size is checked before the new lines are appended, so a file
	 * can grow past this limit by one flush.
	 */
	private static final int FILE_MAX_SIZE = 1024*80;
	private EventConfig mConfig;
	
	private Queue<Event> mEventList;
	/**
	 * Counter behind the serial numbers; it starts at 0, so the first event gets 1.
	 */
	private int mEventSerialnumber;
	
	public EventQueue() {
		 mEventList = new LinkedList<Event>();
	}
	
	public EventQueue(EventConfig config) {
		mEventList = new LinkedList<Event>();
		mConfig = config;
	}
	
	public void enqueueEvent(Event event) {
		this.enqueueEvent(event, false);
	}
	
	/**
	 * Synchronized so that numbering, queueing and the flush it triggers run as one step per
	 * event.
	 */
	public synchronized void enqueueEvent(Event event,boolean immediateWriting) {
		mEventSerialnumber++;
		event.mSerialnumber = mEventSerialnumber;
		mEventList.offer(event);
		this.flushToFile(immediateWriting);
	}

	public void flushToFile(boolean force) {
		try {
				int cacheSize = 0 ;
				// With no config the threshold is 20, so the 20th queued event triggers a write. A
				// config whose cache size is 0 makes every call write.
				if(mConfig==null){
					cacheSize=MAX_QUEUE_SIZE;
				}else {
					cacheSize=mConfig.getCacheSize();
				}

				LOG.dRealtime(mConfig, "realtime2 EventQueue this: " + this + " flushToFile mConfig: " + mConfig + " cacheSize: " + cacheSize + " mEventList.size: " + mEventList.size());

				if (force || mEventList.size() >= cacheSize) {
					String filePath;
					if (mConfig != null && !TextUtils.isEmpty(mConfig.getLogPath())) {
						filePath = mConfig.getLogPath() + File.separator + "mob_analysis" + EventConstants.CACHE_SUFFIX;
					} else {
						filePath = EventUtil.getLogPathDefault() + File.separator + "mob_analysis" + EventConstants.CACHE_SUFFIX;
					}

					File logFile = new File(filePath);
					if (!logFile.exists()) {
						LOG.d("cache file not exist create " + logFile.getAbsolutePath());
						logFile.createNewFile();
					} else {
						LOG.d("cache file exist " + logFile.getAbsolutePath());
					}

					LOG.dRealtime(mConfig, "realtime2 EventQueue this: " + this + " flushToFile length: " + logFile.length() + " FILE_MAX_SIZE: " + FILE_MAX_SIZE);

					if (logFile.length() > FILE_MAX_SIZE) {
						LOG.d("cache file too large,backUpFile...");
						// 当日志大小超过上限时立即上传
						String backupFilePath;
						if (mConfig != null && !TextUtils.isEmpty(mConfig.getLogPath())) {
							backupFilePath = mConfig.getLogPath() + File.separator + "mob_analysis_" + UUID.randomUUID() + EventConstants.CACHE_SUFFIX;
						} else {
							backupFilePath = EventUtil.getLogPathDefault() + File.separator + "mob_analysis_" + UUID.randomUUID() + EventConstants.CACHE_SUFFIX;
						}

						LOG.dRealtime(mConfig, "realtime2 EventQueue this: " + this + " flushToFile backUpFile: " + backupFilePath);

						// The rotated file keeps the cache suffix, so EventUploader will pick it
						// up. createNewFile then leaves an empty current file for the lines below.
						FILE.rename(filePath, backupFilePath);
						logFile.createNewFile();
						// Arguments are passed through to BEvent.trigUploadTimer as they stand.
						BEvent.trigUploadTimer(0, 2,mConfig);
					}

					FileOutputStream out = new FileOutputStream(filePath, true);
					PrintWriter writer;
					if (!EventConstants.sDebugEnabled) {
						EncryptOutputStream keyOut = new EncryptOutputStream(out);
						writer = new PrintWriter(keyOut);
					} else
						writer = new PrintWriter(out);
					Event queue_event;
					// poll() empties the queue as it writes. If an exception stops the write,
					// events not yet polled stay queued for the next flush.
					while ((queue_event = mEventList.poll()) != null) {
						writer.println(queue_event.getEventString());
						writer.flush();
					}
					writer.close();
				}
		} catch (Exception e) {
			LOG.e("flushToFile::", e);
		}
	}
}
