/*
 * OutputStream that buffers each written byte as a char and, at every newline, sends the buffered
 * line with its newline as MonitorData under the given topic id to MonitorQueue, then clears the
 * buffer. Bytes are cast one by one, so multi-byte characters split into separate chars. If the
 * queue throws, the exception is swallowed and the text stays buffered.
 */
package com.torbedor.monitor;

import android.text.TextUtils;

import java.io.IOException;
import java.io.OutputStream;

public class MonitorOutputStream extends OutputStream {
	private int mMonitorTopicId;
	private StringBuilder mStringBuilder;
	
	public MonitorOutputStream(int monitorTopicId) {
		mStringBuilder = new StringBuilder();
		mMonitorTopicId = monitorTopicId;
	}
	
	@Override
	public void write(int oneByte) throws IOException {
		mStringBuilder.append((char)oneByte);
		if (oneByte == '\n') {
			flushOutputStreamToQueue();
		}
	}
	
	public String getStreamString() {
		return mStringBuilder.toString();
	}
	
	public void clearStream() {
		mStringBuilder.setLength(0);
	}
	
	private void flushOutputStreamToQueue() {
		try {
			String str = getStreamString();
			if(!TextUtils.isEmpty(str)) {
				MonitorData data = new MonitorData(mMonitorTopicId, getStreamString());
				MonitorQueue.getInstance().add(data);
				clearStream();
			}
		} catch (Exception e) {
		}
	}

}
