/*
 * Marks a request and reports whether it is still the latest one.
 */
package com.torbedor.iReader.account;

public interface RequestStatus {
	public void markRequestTime();
	
	public boolean isRequestCurrent();
	
}
