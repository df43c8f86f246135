package com.torbedor.iReader.networkDiagnose.item;

/**
 * A failed check, with the time (ms) it took until it failed.
 */
public class DiagnoseException extends Exception {

    private final long mTime;

    public DiagnoseException(String message, Throwable cause, long time) {
        super(message, cause);
        mTime = time;
    }

    public long getTime() {
        return mTime;
    }
}
