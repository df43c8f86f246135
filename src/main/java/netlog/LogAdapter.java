/*
 * Sends the network library's info and error log calls to Android's Log.i and Log.e, with tag and
 * message unchanged.
 */
package netlog;

import android.util.Log;

import com.torbedor.net.ILog;

class LogAdapter implements ILog {

	final LoggingNetRequest owner;
	
	LogAdapter(LoggingNetRequest task){
		owner = task;
	}
	
	@Override
	public void I(String tag, String msg) {
		Log.i(tag, msg);
	}

	@Override
	public void E(String tag, String msg) {
		Log.e(tag, msg);
	}
}
