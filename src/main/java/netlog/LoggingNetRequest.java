package netlog;

import com.torbedor.net.HttpChannel;
import com.torbedor.net.ILog;
import com.torbedor.net.INetWork;

/**
 * 网络请求，日志输出到 Android Log.
 */
public class LoggingNetRequest extends HttpChannel {

	private INetWork mConfig;
	
	/**
	 * Kept in a field because getNetWorkHandler is overridden to return the constructor's config.
	 */
	public LoggingNetRequest(INetWork config) {
		super(config);
		mConfig = config;
	}
	
	@Override
	protected ILog getLogHandler() {
		return new LogAdapter(this);
	}
	
	@Override
	protected INetWork getNetWorkHandler() {
		return mConfig;
	}

}
