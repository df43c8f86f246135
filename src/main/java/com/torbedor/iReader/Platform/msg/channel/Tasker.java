package com.torbedor.iReader.Platform.msg.channel;

import com.torbedor.iReader.tools.LOG;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One task of the message channel as the server hands it out: id, version, poll interval (seconds),
 * last fetch time, on/off flag, its data and route. Run, it stores itself in its task file and
 * announces the new version.
 */
public class Tasker {
	protected int taskId;
	protected boolean isEnable;
	protected long preTime;
	protected long interval;
	protected String version;
	protected String info;
	protected int route;

	public Tasker(int taskId) {
		this.taskId = taskId;
	}

	public void init(long preTime, long interval, boolean isEnable, String version, String info, int route) {
		this.preTime = preTime;
		this.interval = interval;
		this.isEnable = isEnable;
		this.version = version;
		this.info = info;
		this.route = route;
	}

	public int getTaskId() {
		return taskId;
	}

	public boolean isEnable() {
		return isEnable;
	}

	public void execute() {
		String key = String.valueOf(taskId);
		String oldMsg = "";
		String oldJson = MsgData.getInstance().open(key);
		if (oldJson != null) {
			try {
				oldMsg = new JSONObject(oldJson).optString("data", "");
			} catch (JSONException e) {
				oldMsg = "";
			}
		}
		try {
			JSONObject json = new JSONObject();
			json.put("task", taskId);
			json.put("version", version == null ? "" : version);
			json.put("interval", interval);
			json.put("preTime", System.currentTimeMillis());
			json.put("flag", isEnable ? "Y" : "N");
			json.put("data", info == null ? "" : info);
			json.put("route", route);
			if (!MsgData.getInstance().save(key, json.toString())) {
				return;
			}
		} catch (JSONException e) {
			LOG.e(e);
			return;
		}
		AlarmChannelManager.getInstance().onEventVersion(taskId, version, MsgData.getInstance().getPath(key), oldMsg, info);
	}
}
