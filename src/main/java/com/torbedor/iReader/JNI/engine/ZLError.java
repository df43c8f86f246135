package com.torbedor.iReader.JNI.engine;

/**
 * Error filled in by the engine (getOpenError, getLastError, aac.getOpenError). A code above zero
 * is an error; 0 means none.
 */
public class ZLError {
    public int code;
    public String msg;

    @Override
    public String toString() {
        return "ZLError[code=" + code + ", msg=" + msg + "]";
    }
}
