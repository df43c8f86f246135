/*
 * Keeps one JSON text file per message-channel task in the msgchannel folder under the app data
 * directory, named task_ plus the task id. Every public method locks the one shared instance, so
 * the read, change and write in updateTime cannot interleave with another save or delete. Files
 * are always read and written whole, as UTF-8.
 */
package com.torbedor.iReader.Platform.msg.channel;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Task files of the message channel: one JSON file per task, named task_ID, in the channel folder.
 */
public class MsgData {
	private static final String PREFIX = "task_";
	private static final MsgData sInstance = new MsgData();

	private MsgData() {
	}

	public static MsgData getInstance() {
		return sInstance;
	}

	private String getDir() {
		return PATH.getDataDataDir() + "msgchannel" + File.separator;
	}

	public String getPath(String taskId) {
		return getDir() + PREFIX + taskId;
	}

	/** The task file's text, or null when it does not exist or cannot be read. */
	public synchronized String open(String taskId) {
		File file = new File(getPath(taskId));
		if (!file.isFile()) {
			return null;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			// The buffer is sized from the file length, and the loop keeps reading because one
			// read may return fewer bytes than asked.
			byte[] data = new byte[(int) file.length()];
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				// On an early end of file, only the bytes read so far are decoded.
				if (n < 0) {
					break;
				}
				read += n;
			}
			return new String(data, 0, read, "UTF-8");
		} catch (IOException e) {
			LOG.e(e);
			return null;
		} finally {
			FILE.close(in);
		}
	}

	public synchronized boolean save(String taskId, String json) {
		FILE.createDir(getDir());
		FileOutputStream out = null;
		try {
			// Opening the stream empties an existing file, so the new text replaces the old.
			out = new FileOutputStream(getPath(taskId));
			out.write(json.getBytes("UTF-8"));
			return true;
		} catch (IOException e) {
			LOG.e(e);
			return false;
		} finally {
			FILE.close(out);
		}
	}

	/** Marks the task as fetched now: its poll interval counts again from here. */
	public synchronized void updateTime(String taskId) {
		String json = open(taskId);
		// A task with no file stays without one; nothing is created here.
		if (json == null) {
			return;
		}
		try {
			JSONObject obj = new JSONObject(json);
			obj.put("preTime", System.currentTimeMillis());
			save(taskId, obj.toString());
		} catch (Exception e) {
			LOG.e(e);
		}
	}

	public synchronized List<File> dbLists() {
		// listFiles gives null when the folder is missing, which ends as an empty list.
		File[] files = new File(getDir()).listFiles();
		List<File> list = new ArrayList<File>();
		if (files != null) {
			for (File file : files) {
				if (file.isFile() && file.getName().startsWith(PREFIX)) {
					list.add(file);
				}
			}
		}
		return list;
	}

	public synchronized boolean deleteTaskFile(String taskId) {
		File file = new File(getPath(taskId));
		// A file that is already absent counts as deleted.
		return !file.exists() || file.delete();
	}
}
