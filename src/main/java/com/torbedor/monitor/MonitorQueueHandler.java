/*
 * Runs a background thread that takes monitor records from MonitorQueue in batches and joins their
 * data with CRLF. It passes the UTF-8 bytes through EncryptOutputStream and appends them to a log
 * file named by an integer version number. When the newest file reaches 200K, writing moves to the
 * next number, and once five or more files exist the lowest-numbered one is deleted. flushAndLock
 * lets another thread force the pending records out and wait, signalled through mLocker.
 */
package com.torbedor.monitor;

import android.text.TextUtils;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedList;

public class MonitorQueueHandler extends Thread {
	
	private boolean mStop;
	private MonitorData mTask;
	private StringBuilder mStringBuilder = new StringBuilder();
	
	private OutputStream mWriteStream;										// 记录上次的输出流
	private String mFileString;												// 记录上次的文件名
	private Object mLocker = new Object();
	/**
	 * Set by the calling thread in flushAndLock and read by the worker thread, so it is volatile
	 * for visibility across the two threads.
	 */
	private volatile boolean mIsFlushLock;
	/**
	 * Set by the worker after it drains the queue for a flush, and cleared by writeStream once
	 * that batch is written and the waiter is notified.
	 */
	private volatile boolean mIsFlushStream;
	
	/**
	 * Halved in flushAndLock, this gives a 5000 ms wait.
	 */
	private static final int WAIT_TIME_FLUSH = 10000;	
	private static final int MAX_TASK_COUNT = 50;			// 本地保存到文件的最大数量
	private static final int MAX_LOG_COUNT  = 5;			// 本地最大日志个数
	private static final int MAX_LOG_SIZE   = 200 * 1024;	// 本地最大日志长度200k
	
	public MonitorQueueHandler() {
		setName("Thread_Monitor");
	}
	
	@Override
	public void run() {
		while (!mStop) {
			String value = obtainTasks();
			if (!TextUtils.isEmpty(value)) {
				try {
					byte[] data = value.getBytes("utf-8");
					// The underlying file stream is cached in mWriteStream and reused across
					// batches, so neither it nor the wrapper is closed here.
					OutputStream out = getLogFile();
					EncryptOutputStream encryptOutStream = new EncryptOutputStream(out);		// 对数据进行加密
					writeStream(encryptOutStream, data);
				} catch (Exception e){}
			}
		}
	}
	
	public void flushAndLock() {				// 提交最近一次监控数据，并且等待最多5秒
		mIsFlushLock = true;
		try {
			// Adding a record wakes a worker blocked in take(), so it reaches the mIsFlushLock
			// check even when the queue was empty.
			MonitorQueue.getInstance().add(new MonitorData(1, null));
			synchronized (mLocker) {
				// Returns when writeStream calls notify or after 5000 ms, whichever comes first.
				// Interruption and any other exception are swallowed.
				mLocker.wait(WAIT_TIME_FLUSH/2);
			}
		} catch (Exception e) {}
	}
	
	public void unlockFlush() {

	}
	
	/**
	 * 获取需要保存到本地的文件内容
	 */
	private String obtainTasks() {
		// The builder is reused on every call, so it is cleared first.
		mStringBuilder.delete(0, mStringBuilder.length());
		try {
			int count = 0;
			while (true) {
				if (mStop) {
					break;
				}
				// Only records with non-empty data raise count, so a batch holds at most 50 such
				// lines unless a flush drains more.
				if (count >= MAX_TASK_COUNT) {
					break;
				}
				mTask = MonitorQueue.getInstance().obtains();
				if (mTask != null && !TextUtils.isEmpty(mTask.data)) {
					mStringBuilder.append(mTask.data);
					mStringBuilder.append("\r\n");
					count++;
				}
				// Checked after every take. On a flush, everything still queued is drained into
				// this batch with no 50-line cap, and mIsFlushStream is set so the waiting thread
				// is released after the write.
				if (mIsFlushLock) {									// 已经收到立马提交文件的请求，返回当前未写入的所有数据
					mIsFlushLock = false;
					mIsFlushStream = true;
					LinkedList<MonitorData> list = new LinkedList<MonitorData>();
					MonitorQueue.getInstance().drainTo(list);
					for (MonitorData item : list) {
						if (item != null && !TextUtils.isEmpty(item.data)) {
							mStringBuilder.append(item.data);
							mStringBuilder.append("\r\n");
						}
					}
					break;
				}
			}
		} catch (Exception e) {}
		// Empty when the worker stops before any data arrives, and run skips writing in that case.
		return mStringBuilder.toString();
	}
	
	private OutputStream getLogFile(){
		boolean isMaxVaild = true;
		String dir = PATH.getMonitorLogPath();						// 日志目录，删除策略：5个文件，大小最大200K
		VerFileGroupsInfo info = getLogFileInfo(dir);
		int fileSize = (int) FILE.getSize(info.maxVersionFile);		// 判断大小上限
		// Example: versions 1 to 5 exist and file 5 holds 210K. Five files is at least
		// MAX_LOG_COUNT, so file 1 is deleted and the next branch targets file 6. If file 5 held
		// 150K, it would be appended to instead.
		if (fileSize > MAX_LOG_SIZE) {
			if (info.versionCount >= MAX_LOG_COUNT) {
				FILE.delete(info.minVersionFile);					// 删除最老的文件
			}
		}
		if (TextUtils.isEmpty(info.maxVersionFile) || fileSize >= MAX_LOG_SIZE) {
			isMaxVaild = false;
		}
		String dstFile = null;
		if (!isMaxVaild) {
			// The version is concatenated straight onto dir, so the path from
			// PATH.getMonitorLogPath() must already end with a separator.
			dstFile = dir + (info.versionMax + 1);					// 生成下一个文件
		} else {
			dstFile = info.maxVersionFile;
		}
		OutputStream stream = null; 
		try {
			// The open stream is reused only while the target file name is unchanged. Moving to a
			// new version closes the old stream first.
			if (mWriteStream != null && dstFile.equals(mFileString)) {
				stream = mWriteStream;
			} else {
				if (mWriteStream != null) {
					try {
						mWriteStream.close();
					} catch (IOException e) {}
					mWriteStream = null;
				}
				File file = new File(dstFile);
				if (!file.exists()) {
					boolean ret = file.createNewFile();
					if (!ret) {
						throw new IOException();
					}
				}
				LOG.E("LOG", "LogFile:" + dstFile);
				mFileString = dstFile;
				// Opened in append mode, so earlier batches in the same version file are kept.
				mWriteStream = new BufferedOutputStream(new FileOutputStream(file, true));
				stream = mWriteStream;
			}
		} catch (Exception e) {}
		return stream;
	}
	
	private void writeStream(OutputStream out, byte[] data) {
		if (out != null && data != null) {
			try {
				out.write(data);
				out.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The waiter is notified even when the write failed or out was null.
		if (mIsFlushStream) {
			mIsFlushStream = false;
			synchronized (mLocker) {
				mLocker.notify();
			}
		}
	}
	
	/**
	 * Both version fields start at -1, meaning no numeric file name has been seen yet.
	 */
	class VerFileGroupsInfo{
		String maxVersionFile;
		String minVersionFile;
		int versionMin = -1;
		int versionMax = -1;
		int versionCount;
	}
	
	/**
	 * 得到目录下最大版本文件
	 */
	private VerFileGroupsInfo getLogFileInfo(String dir) {
		File path = new File(dir);
		VerFileGroupsInfo result = new VerFileGroupsInfo();
		if (path.exists() && path.isDirectory()) {
			File[] files = path.listFiles(new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					return pathname.isFile();
				}
			});
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					try {
						String fileName = files[i].getName();
						// Names that are not integers throw here and are skipped, so they are not
						// counted and never deleted.
						int ver = Integer.parseInt(fileName);				// 避免处理非本地产生日志
						// 计算最大版本文件
						result.versionCount++;
						if (ver > result.versionMax) {
							result.versionMax = ver;
							result.maxVersionFile = dir + fileName;		
						}
						// 计算最小版本文件
						if (ver < result.versionMin || result.versionMin == -1) { 
							result.versionMin = ver;
							result.minVersionFile = dir + fileName;
						}
					} catch (Exception e) {}
				}
			}
		}
		return result;
	}
}
