/*
 * Receives the HTTP events of one CloudBackupTask post, logs each payload and hands it to the
 * task.
 */
package note.sync;

import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.net.AbsHttpChannel;

/**
 * 处理Backup返回
 */
class BackupHttpListener implements OnHttpEventListener {
	final CloudBackupTask task;

	BackupHttpListener(CloudBackupTask cloudBackupTask){
		task = cloudBackupTask;
	}
	
	@Override
	public void onHttpEvent(AbsHttpChannel event, int state, Object data) {
		LOG.E("Cloud2", "tryBackUpServer data:" + data);
		// Only state 6 reaches handleResponse; every other state is just logged.
		if (state != 0 && state == 6) {
			task.handleResponse(data);
		}
	}
}
