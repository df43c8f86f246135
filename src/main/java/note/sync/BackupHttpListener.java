package note.sync;

import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.HttpCallback;
import com.torbedor.net.HttpEvent;

/**
 * 处理Backup返回
 */
class BackupHttpListener implements HttpCallback {
	final CloudBackupTask task;

	BackupHttpListener(CloudBackupTask cloudBackupTask){
		task = cloudBackupTask;
	}
	
	@Override
	public void onHttpEvent(HttpEvent event, int state, Object data) {
		LOG.E("Cloud2", "tryBackUpServer data:" + data);
		// Every event is logged, but only state 6 reaches handleResponse.
		if (state != 0 && state == 6) {
			task.handleResponse(data);
		}
	}
}
