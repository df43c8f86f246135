package com.torbedor.iReader.exception;

/**
 * A server reply that parsed but carried a failure code: mCode is the reply's code and the
 * message its text.
 */
public class JSONCodeException extends Exception {
    public int mCode;

    public JSONCodeException(int code, String msg) {
        super(msg);
        mCode = code;
    }
}
