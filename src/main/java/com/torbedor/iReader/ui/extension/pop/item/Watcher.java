/*
 * Process-wide registry of IWatched observers. A single lazily created instance holds the list,
 * registration rejects null and duplicate observers, and notifyWatcher passes one object to each
 * registered observer. Every list access locks on the list itself.
 */
package com.torbedor.iReader.ui.extension.pop.item;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据发生变化时通知到各个订阅者
 */
public class Watcher {
	/**观察者列表*/
	private List<IWatched> mIWatched;
	private static Watcher mWatcher;
	
	private Watcher() {
		mIWatched = new ArrayList<IWatched>();
	}

	/**
	 * 如果之前没有创建Watcher对象，则创建Watcher对象；否则直接返回Watcher对象
	 * 
	 * @return mWatcher
	 */
	public static Watcher getInstance() {
		// Locking on the class keeps two threads from each creating an instance.
		synchronized (Watcher.class) {
		    if (mWatcher == null) {
		        mWatcher = new Watcher();
            }
        }
		
		return mWatcher;
	}

	public void registerDataSetObserver(IWatched observer) {
		if (observer == null) {
			throw new IllegalArgumentException("The observer is null.");
		}
		synchronized (mIWatched) {
			if (mIWatched.contains(observer)) {
				throw new IllegalStateException("Observer " + observer
						+ " is already registered.");
			}
			mIWatched.add(observer);
		}
	}

	public void unregisterObserver(IWatched observer) {
		if (observer == null) {
			throw new IllegalArgumentException("The observer is null.");
		}
		synchronized (mIWatched) {
			int index = mIWatched.indexOf(observer);
			if (index != -1) {
				mIWatched.remove(index);
			}
		}
	}

	public void notifyWatcher(Object object) {
		// 从list列表尾部向前循环调用
		synchronized (mIWatched) {
			// Walking from the tail lets an observer unregister itself during its callback without
			// skipping the rest, since the lock is reentrant for the same thread.
			for (int i = mIWatched.size() - 1; i >= 0; --i) {
				if (mIWatched.get(i) != null) {
					mIWatched.get(i).notifyWatcher(object);
				}
			}
		}
	}
}
