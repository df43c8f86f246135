/*
 * Callback pair fired when the app moves between foreground and background.
 */
package com.torbedor.iReader.app;

public interface OnApplicationLifeCallback {
	void onApplicationForground();
	void onApplicationBackgroud();
}
