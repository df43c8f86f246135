/*
 * Stand-in for the reading engine library's holder of the app's signing certificate, which the
 * native code reads to check the package. The app stores it at start (APP.initPackageSignature);
 * this stand-in only keeps it.
 */
package com.torbedor.iReader.JNI;

import android.content.pm.Signature;

public class Jni {
    public static Signature packageSignature;
}
