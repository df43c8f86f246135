package netlog;

import android.util.Log;

import com.torbedor.net.NetLogger;

/**
 * Sends info to Log.i and error to Log.e, with the tag unchanged.
 */
class LogAdapter implements NetLogger {

	final LoggingNetRequest owner;
	
	LogAdapter(LoggingNetRequest task){
		owner = task;
	}
	
	@Override
	public void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	@Override
	public void error(String tag, String msg) {
		Log.e(tag, msg);
	}
}
