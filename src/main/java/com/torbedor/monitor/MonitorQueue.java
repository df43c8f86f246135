/*
 * Holds one process-wide, unbounded blocking queue of MonitorData. Producers put records in, and a
 * consumer either takes them one at a time or drains the rest in bulk.
 */
package com.torbedor.monitor;

import java.util.Collection;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class MonitorQueue {
	
	private BlockingQueue<MonitorData> mQueue;
	
	private static MonitorQueue mInstance = new MonitorQueue(); 
	
	private MonitorQueue() {
		mQueue = new LinkedBlockingQueue<MonitorData>();
	}
	
	public static MonitorQueue getInstance(){
		return mInstance;
	}
	
	public void add(MonitorData data) throws Exception{
		mQueue.put(data);
	}
	
	/**
	 * Blocks until a record is available, so the consumer thread waits here while the queue is
	 * empty.
	 */
	public MonitorData obtains() throws Exception{
		return mQueue.take();
	}
	
	public int drainTo(Collection<MonitorData> c){
		return mQueue.drainTo(c);
	}
	
	public int getSize(){
		return mQueue.size();
	}
}
