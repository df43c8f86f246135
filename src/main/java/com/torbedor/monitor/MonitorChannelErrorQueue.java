/*
 * Process-wide singleton around an unbounded LinkedBlockingQueue of error records: add puts
 * records in, obtains takes them out in arrival order, and drainTo moves every pending record at
 * once.
 */
package com.torbedor.monitor;

import java.util.Collection;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class MonitorChannelErrorQueue {
	private BlockingQueue<MonitorChannelErrorData> mQueue;

	private static MonitorChannelErrorQueue mInstance = new MonitorChannelErrorQueue();

	private MonitorChannelErrorQueue() {
		mQueue = new LinkedBlockingQueue<>();
	}

	public static MonitorChannelErrorQueue getInstance() {
		return mInstance;
	}

	public void add(MonitorChannelErrorData task) throws Exception {
		mQueue.put(task);
	}

	/**
	 * Blocks until a record is available; an interrupt while waiting is thrown to the caller.
	 */
	public MonitorChannelErrorData obtains() throws Exception {
		return mQueue.take();
	}

	public int drainTo(Collection<MonitorChannelErrorData> task) {
		return mQueue.drainTo(task);
	}

	public int getSize() {
		return mQueue.size();
	}

	public boolean isEmpty() {
		return mQueue.isEmpty();
	}
}
