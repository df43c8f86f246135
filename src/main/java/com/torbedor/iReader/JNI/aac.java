/*
 * Wraps a native library with Java entry points: the class loads the library once, and each
 * instance creates a native handle in its constructor. The public instance methods pass that
 * handle to private static native calls that set up and read a stream and report errors. The error
 * codes are exposed as constants. A finalizer frees the handle, so a freed instance must not be
 * used again.
 */
package com.torbedor.iReader.JNI;

import com.torbedor.iReader.JNI.engine.ZLError;

public class aac
{
    /**
     * These are error codes that callers can compare against results such as getErrType(); the
     * numbers are not contiguous, with 405 to 407 and then 416 to 418.
     */
    public final static int PARSER_ERROR_INVALID_TOKEN = 405;
    public final static int PARSER_ERROR_INVALID_SERVER_TIME = 406;
    public final static int PARSER_ERROR_TOKEN_EXPIRE = 407;
    public final static int PARSER_ERROR_TOKEN_OPEN_FAIL = 416;
    public final static int PARSER_ERROR_INFO_CHECK_FAIL = 417;
    public final static int PARSER_ERROR_INVALID_AAC = 418;

    static
    {
        // This runs once, when the class is first initialised, so that every native method below
        // can resolve; a missing library throws UnsatisfiedLinkError at that point.
        System.loadLibrary("tingReader");
    }

    /**
     * Native handle: it is zero until create() returns, and it is the first argument of every
     * per-instance native call.
     */
    private long mPtr = 0;

    public aac()
    {
        mPtr = create();
    }

    public static native int getHeaderLength(byte[] data, int flag);

    public static native int getAacInfo(String path, byte[] buf, int flag);

    public int initStream(byte[] head, int len, byte[] id3tag, int flag)
    {
        return initStream(mPtr, head, len, id3tag, flag);
    }

    public int readStream(byte[] buf, int i, byte[] in, int len, int rawLen)
    {
        return readStream(mPtr, buf, i, in, len, rawLen);
    }

    public int getErrType()
    {
        return getErrType(mPtr);
    }

    public ZLError getOpenError()
    {
        // The native call fills the supplied object in place, so each call returns a new ZLError.
        ZLError err = new ZLError();
        getOperateError(mPtr, err);
        return err;
    }

    /**
     * 设置时间给jni
     *
     * @param time
     */
    public native static void setMemTime(String time);

    /**
     * Synchronizing on the class keeps two callers of this wrapper from running setMemTime at
     * once; calling setMemTime directly skips the lock.
     */
    public synchronized static void setMemTimeUtil(String time)
    {
        setMemTime(time);
    }

    public native static boolean setPhoneCurtTime(long time);

    @Override
    protected void finalize() throws Throwable
    {
        finalized();
    }

    public void finalized() throws Throwable
    {
        // This frees the native handle but leaves mPtr set, so no native method may be called on
        // this instance afterwards.
        delete(mPtr);
        super.finalize();
    }

    private static native long create();

    private native static int init(long mPtr, String data, String key);

    private native static int initStream(long mPtr, byte[] data, int len, byte[] i, int flag);

    private native static int readStream(long mPtr, byte[] buf, int bufLen, byte[] data, int len, int rawLen);

    private native static int readData(long mPtr, byte[] buf, int i, int len);

    private native static int getErrType(long mPtr);

    private native void getOperateError(long mPtr, ZLError err);

    private native static void delete(long mPtr);

    private native static void release(long mPtr);
}
