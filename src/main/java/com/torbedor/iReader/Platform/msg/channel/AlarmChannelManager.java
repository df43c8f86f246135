package com.torbedor.iReader.Platform.msg.channel;

import android.os.Handler;
import android.os.HandlerThread;

import com.torbedor.iReader.tools.LOG;

/**
 * Runs the message-channel tasks on one background thread. While the channel is enabled (the app in
 * the foreground) the task list is fetched again every CHECK_INTERVAL; stopped, nothing runs.
 */
public class AlarmChannelManager {
	private static final long CHECK_INTERVAL = 30 * 60 * 1000L;
	private static final AlarmChannelManager sInstance = new AlarmChannelManager();

	private HandlerThread mThread;
	private Handler mHandler;
	private volatile boolean mEnabled;
	private volatile boolean mTaskInit;
	private String mOldUser = "N";

	private final Runnable mCheckRunnable = new Runnable() {
		@Override
		public void run() {
			if (!mEnabled) {
				return;
			}
			new TaskerConfig(MsgConfig.TASK_ID_CONFIG, mOldUser).execute();
			getHandler().postDelayed(this, CHECK_INTERVAL);
		}
	};

	private AlarmChannelManager() {
	}

	public static AlarmChannelManager getInstance() {
		return sInstance;
	}

	private synchronized Handler getHandler() {
		if (mHandler == null) {
			mThread = new HandlerThread("msg_channel");
			mThread.start();
			mHandler = new Handler(mThread.getLooper());
		}
		return mHandler;
	}

	public void enableAlarmChannel() {
		if (mEnabled) {
			return;
		}
		mEnabled = true;
		getHandler().postDelayed(mCheckRunnable, CHECK_INTERVAL);
	}

	public void stopAlarmChannel() {
		mEnabled = false;
		getHandler().removeCallbacks(mCheckRunnable);
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	void setOldUser(String oldUser) {
		mOldUser = oldUser;
	}

	public void submit(Tasker tasker) {
		submit(tasker, null);
	}

	/** Runs the task on the channel thread, then after. */
	public void submit(final Tasker tasker, final Runnable after) {
		if (tasker == null) {
			return;
		}
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				try {
					if (tasker.isEnable()) {
						tasker.execute();
					}
				} catch (Throwable e) {
					LOG.e(e);
				}
				if (after != null) {
					after.run();
				}
			}
		});
	}

	public void setTaskInit(boolean taskInit) {
		mTaskInit = taskInit;
	}

	public boolean isTaskInit() {
		return mTaskInit;
	}

	/**
	 * A task came with its version: path is its task file, oldMsg its data before, newMsg now.
	 */
	public void onEventVersion(int taskId, String version, String path, String oldMsg, String newMsg) {
		LOG.I("LOG", "task " + taskId + " version " + version + " at " + path);
	}

	void clear() {
		stopAlarmChannel();
		mTaskInit = false;
		getHandler().removeCallbacksAndMessages(null);
	}
}
