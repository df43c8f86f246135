package com.torbedor.iReader.threadpool;

import com.torbedor.iReader.app.APP;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * 共享线程池
 * 
 */
public class ThreadPool {
    public static final int DEFAULT_THREAD_POOL_SIZE = 3;
    private static final int DEFAULT_THREAD_PRIORITY = Thread.NORM_PRIORITY - 1;
    private static final QueueType DEFAULT_QUEUETYPE = QueueType.FIFO;

    private static Executor mExecutorService;

    public static Executor getExecutor() {
        if (mExecutorService == null || ((ExecutorService)mExecutorService).isShutdown()) {
            synchronized (ThreadPool.class) {
            	mExecutorService = createExecutor();
            }
        }
        return mExecutorService;
    }

    public static Executor getExecutor(int threadPoolSize, int threadPoolMaxSize, int threadPriority,
	    QueueType queueType) {
        if (mExecutorService == null || ((ExecutorService)mExecutorService).isShutdown()) {
            synchronized (ThreadPool.class) {
            	mExecutorService = ThreadPoolFactory.createExecutor(threadPoolSize, threadPoolMaxSize, threadPriority,
        		queueType);
            }
        }
        return mExecutorService;
    }
    
    public static void submit(Runnable runnable){
    	synchronized (ThreadPool.class){
    		getExecutor().execute(runnable);
    	}
    }
    
    public static void shutDown(){
    	synchronized (ThreadPool.class){
    		if(null != mExecutorService){
    			ExecutorService mExecutor = (ExecutorService)mExecutorService;
    			if(!mExecutor.isShutdown()){
    				mExecutor.shutdown();
    			}
    		}
    	}
    }

    private static Executor createExecutor() {
	int size = APP.getNumCores();
	int max = size;
	if(max < DEFAULT_THREAD_POOL_SIZE){
	    max = DEFAULT_THREAD_POOL_SIZE;
	}
	mExecutorService = ThreadPoolFactory.createExecutor(DEFAULT_THREAD_POOL_SIZE, max, DEFAULT_THREAD_PRIORITY, DEFAULT_QUEUETYPE);
	return mExecutorService;
    }

}
