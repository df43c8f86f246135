/*
 * Receives the result of a request or the exception it failed with.
 */
package com.torbedor.iReader.message.data;

public interface ResponseListener<T> {
	void onSuccess(T response);
	void onFailure(Exception e);
}
