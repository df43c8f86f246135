package com.torbedor.iReader.Platform.msg.channel;

/**
 * The message channel as a whole: closed when the app exits, which stops the channel, drops the
 * pending tasks and messages, and makes the next start fetch the task list afresh.
 */
public class ChannelManager {
	private static final ChannelManager sInstance = new ChannelManager();

	private ChannelManager() {
	}

	public static ChannelManager getInstance() {
		return sInstance;
	}

	public void close() {
		ChannelMessageManager.getInstance().clear();
		AlarmChannelManager.getInstance().clear();
	}
}
