/*
 * Holds one server reply: status code, message and optional payload.
 */
package com.torbedor.iReader.message.data;

public class ApiResult<T> {
	public int code = -1;
	public String msg = "";
	public T data;
}
