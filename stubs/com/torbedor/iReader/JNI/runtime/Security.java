/*
 * Stand-in for the native request signer of the reading engine's library, which is not part of
 * this source. It signs the sorted request parameters with a plain MD5 digest (lower-case hex);
 * a server that checks the signature must compute the same.
 */
package com.torbedor.iReader.JNI.runtime;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Security {
    public static String hash(String params) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((params == null ? "" : params).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
