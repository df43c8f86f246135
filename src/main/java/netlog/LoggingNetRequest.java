package netlog;

import com.torbedor.net.HttpRequest;
import com.torbedor.net.NetLogger;
import com.torbedor.net.RequestConfig;

/**
 * 网络请求，日志输出到 Android Log.
 */
public class LoggingNetRequest extends HttpRequest {

	private RequestConfig mConfig;
	
	/**
	 * Kept in a field because getConfig is overridden to return the constructor's config.
	 */
	public LoggingNetRequest(RequestConfig config) {
		super(config);
		mConfig = config;
	}
	
	@Override
	protected NetLogger createLogger() {
		return new LogAdapter(this);
	}
	
	@Override
	protected RequestConfig getConfig() {
		return mConfig;
	}

}
