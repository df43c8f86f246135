/*
 * Pairs a topic id with data; toString returns only data.
 */
package com.torbedor.monitor;

public class MonitorData {
	public int topicId;
	public String data;

	public MonitorData(int topicId, String data) {
		this.topicId = topicId;
		this.data = data;
	}

	@Override
	public String toString() {
		return data;
	}
}
