/*
 * Declares the operations of one download: lifecycle calls, request parameters and headers, a
 * start and end range, and a closed-state query.
 */
package com.torbedor.video.net.download;

import java.util.HashMap;

public interface IDownload {

	void start();
	void pause();
	void cancel();
	void waiting();

	boolean isClose();

	void setParams(HashMap<String, Object> pParams);

	void setHttpHeaders(HashMap<String, String> pHttpHeaders);

	void setRange(int pEnd, int pStart);


	Object getParams(final String pKey);

}
