/*
 * Stand-in for the native bspatch library (a JNI .so) that merges an incremental patch into an
 * old apk. The native code can't be had here: patch() writes no new file and answers failure,
 * so callers take their full-download path.
 */
package com.torbedor.iReader.tools;

public class PatchUtil {

    /** Would write newApk from oldApk and patchFile; the stand-in writes nothing and returns -1. */
    public static int patch(String oldApk, String newApk, String patchFile) {
        return -1;
    }
}
