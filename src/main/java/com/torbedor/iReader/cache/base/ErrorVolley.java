/*
 * Checked exception holding the failure message, and optionally a cause, passed to
 * ImageListener.onErrorResponse.
 */
package com.torbedor.iReader.cache.base;

/**
 * 图片加载失败
 */
public class ErrorVolley extends Exception {

	public ErrorVolley(String message) {
		super(message);
	}

	public ErrorVolley(String message, Throwable cause) {
		super(message, cause);
	}
}
