/*
 * Holds an HTTP status code, the raw response bytes, and the same bytes decoded once as UTF-8 text
 * when the object is constructed.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import java.io.UnsupportedEncodingException;

@Deprecated
public class NetworkResponse {

    public NetworkResponse(int statusCode, byte[] data)

    {
        mStatusCode = statusCode;

        mData = data;

        try {
            // Decoding happens once here; if the charset were rejected, mDataString falls back to
            // "" while mData keeps the bytes.
            mDataString = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            mDataString = "";
        }
    }

    public int mStatusCode;

    public String mDataString;

    public byte[] mData;

}
