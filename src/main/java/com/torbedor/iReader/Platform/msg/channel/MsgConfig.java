package com.torbedor.iReader.Platform.msg.channel;

/**
 * Task ids of the message channel.
 */
public class MsgConfig {
	/** The task list request itself (TaskerConfig). */
	public static final int TASK_ID_CONFIG = 0;
	/** Installed plugin versions, reported with the request. */
	public static final int TASK_ID_PLUGIN = 28;

	/** Tasks asked for on a first run, with no task file yet. */
	private static final Integer[] INIT_TASK_IDS = {TASK_ID_PLUGIN};
	/** Tasks that keep no file and are asked for every time. */
	private static final Integer[] NO_FILE_TASK_IDS = {};

	/** tasks=..&versions=.. for the first request, every version 0. */
	public static String initTaskIds() {
		StringBuilder ids = new StringBuilder();
		StringBuilder versions = new StringBuilder();
		for (int i = 0; i < INIT_TASK_IDS.length; i++) {
			if (i > 0) {
				ids.append(',');
				versions.append(',');
			}
			ids.append(INIT_TASK_IDS[i]);
			versions.append('0');
		}
		return "tasks=" + ids + "&versions=" + versions;
	}

	public static Integer[] initTaskNoFileIds() {
		return NO_FILE_TASK_IDS;
	}

	/** Whether the task is fetched again at every start, before its interval is up. */
	public static boolean isFirstEnterShouldGetMsg(int taskId) {
		return taskId == TASK_ID_PLUGIN;
	}
}
