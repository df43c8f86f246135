/*
 * Posts a task either to a caller-given Handler or to a shared worker Handler backed by one
 * HandlerThread started in the static initializer. Without a wrapped task, post sends this object
 * itself, so a subclass overrides run to supply the work.
 */
package com.torbedor.iReader.app;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * 
 *	在单独线程或指定 Handler 上执行任务。  
 */

public class PostRunnable implements Runnable{
	
	private static HandlerThread workerThread = new HandlerThread("SingleThread" , android.os.Process.THREAD_PRIORITY_FOREGROUND);
	private static Handler workerHandler;
	private Runnable task;
	private Handler handler;
	
	static {
		workerThread.start();
		workerHandler = new Handler(workerThread.getLooper());
	}
	
	public PostRunnable(){}
	
	public PostRunnable( Runnable runnable){
		task = runnable;
	}
	
	public PostRunnable( Runnable runnable , Handler handler ){
		task = runnable;
		this.handler = handler;
	}
	
	public void post(){
		Handler h = handler == null ? workerHandler : handler ;
		Runnable r = task == null ? this : task ;
		if(h != null && r!= null){
			h.post(r);
		}
	}
	
	public void run(){}
}
