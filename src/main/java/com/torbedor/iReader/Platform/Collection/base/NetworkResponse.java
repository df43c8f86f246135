/*
 * Holds a status code together with the raw response bytes and their UTF-8 text, which the
 * constructor decodes once.
 */
package com.torbedor.iReader.Platform.Collection.base;

import java.io.UnsupportedEncodingException;

public class NetworkResponse {
	public byte[] mData;
	public String mDataString;
	public int mStatusCode;

	public NetworkResponse(int statusCode, byte data[]) {
		mStatusCode = statusCode;
		mData = data;
		try {
			mDataString = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			mDataString = "";
		}
	}
}
