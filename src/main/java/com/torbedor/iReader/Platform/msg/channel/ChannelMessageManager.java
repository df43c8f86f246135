package com.torbedor.iReader.Platform.msg.channel;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Channel messages of the shelf: send() queues a task-list request that tells whether the user is
 * an old one ("Y") or not ("N"); flush() hands the queue to the channel, and each callback runs once
 * its request has gone out.
 */
public class ChannelMessageManager {
	private static final ChannelMessageManager sInstance = new ChannelMessageManager();

	private final List<Message> mPending = new ArrayList<Message>();

	private static class Message {
		final Runnable callback;
		final String oldUser;

		Message(Runnable callback, String oldUser) {
			this.callback = callback;
			this.oldUser = oldUser;
		}
	}

	private ChannelMessageManager() {
	}

	public static ChannelMessageManager getInstance() {
		return sInstance;
	}

	public synchronized void send(Context context, Runnable callback, String oldUser) {
		mPending.add(new Message(callback, oldUser));
	}

	public void flush() {
		List<Message> messages;
		synchronized (this) {
			messages = new ArrayList<Message>(mPending);
			mPending.clear();
		}
		AlarmChannelManager manager = AlarmChannelManager.getInstance();
		for (Message message : messages) {
			manager.setOldUser(message.oldUser);
			manager.submit(new TaskerConfig(MsgConfig.TASK_ID_CONFIG, message.oldUser), message.callback);
		}
	}

	synchronized void clear() {
		mPending.clear();
	}
}
