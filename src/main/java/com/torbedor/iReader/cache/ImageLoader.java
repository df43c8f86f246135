/*
 * Runs image tasks on a pool of three background threads fed by a priority queue. submit wraps
 * each runnable in a Task ordered first by priority and then by submission sequence. pause sets a
 * shared flag; each Task checks it just before its work and waits until resume notifies all
 * waiting tasks. Tasks already past that check keep running. Idle threads end after 30 seconds.
 */
package com.torbedor.iReader.cache;

import android.os.Process;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 图片解码的线程池: 优先级高的任务先执行, 列表滑动时可暂停
 */
public class ImageLoader {
	private static final int THREAD_COUNT = 3;

	private final Object mPauseLock = new Object();
	private boolean mPaused = false;
	private final AtomicLong mSequence = new AtomicLong();
	private final ThreadPoolExecutor mExecutor;
	private final VolleyLoader mVolleyLoader;

	ImageLoader(VolleyLoader volleyLoader) {
		mVolleyLoader = volleyLoader;
		// Core and maximum size are both 3. With an unbounded queue the pool would not grow past
		// the core size anyway.
		mExecutor = new ThreadPoolExecutor(THREAD_COUNT, THREAD_COUNT, 30, TimeUnit.SECONDS,
				new PriorityBlockingQueue<Runnable>(), new ThreadFactory() {
			private int mCount = 0;

			@Override
			public Thread newThread(final Runnable r) {
				return new Thread(new Runnable() {
					@Override
					public void run() {
						// The priority is set inside the new thread because setThreadPriority
						// without a thread id applies to the calling thread.
						Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
						r.run();
					}
				}, "ImageLoader-" + (++mCount));
			}
		});
		mExecutor.allowCoreThreadTimeOut(true);
	}

	/**
	 * 提交任务, priority 大的先执行, 同优先级按提交顺序
	 */
	void submit(Runnable task, int priority) {
		// The sequence number keeps equal priorities in submission order; two priority-0 tasks
		// with sequence numbers 5 and 6 run 5 first.
		mExecutor.execute(new Task(task, priority, mSequence.incrementAndGet()));
	}

	/** 暂停执行新的任务 */
	public void pause() {
		synchronized (mPauseLock) {
			mPaused = true;
		}
	}

	public void resume() {
		synchronized (mPauseLock) {
			mPaused = false;
			mPauseLock.notifyAll();
		}
	}

	public boolean isPaused() {
		synchronized (mPauseLock) {
			return mPaused;
		}
	}

	/** 内存不足时清空内存缓存 */
	public void onLowMemory() {
		mVolleyLoader.clearCache();
	}

	private void waitIfPaused() {
		synchronized (mPauseLock) {
			while (mPaused) {
				try {
					mPauseLock.wait();
				} catch (InterruptedException e) {
					// An interrupt ends the wait, and the task then runs even though the loader is
					// still paused.
					return;
				}
			}
		}
	}

	private class Task implements Runnable, Comparable<Task> {
		final Runnable mRunnable;
		final int mPriority;
		final long mSeq;

		Task(Runnable runnable, int priority, long seq) {
			mRunnable = runnable;
			mPriority = priority;
			mSeq = seq;
		}

		@Override
		public void run() {
			waitIfPaused();
			mRunnable.run();
		}

		@Override
		public int compareTo(Task other) {
			if (mPriority != other.mPriority) {
				// The queue takes the smallest element first, so a higher priority must compare as
				// smaller.
				return mPriority > other.mPriority ? -1 : 1;
			}
			return Long.compare(mSeq, other.mSeq);
		}
	}
}
