/*
 * Stand-in for the native record cipher of the reading engine's library, which is not part of
 * this source. DataEncode and DataDecode change the first len bytes of the buffer in place by
 * XOR with a key stream made of SHA-256 digests of the key and a block counter, so that decoding
 * with the same key gives the bytes back.
 */
package com.torbedor.iReader.JNI;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Common {
    public static void DataEncode(byte[] buf, int len, String key) {
        xor(buf, len, key);
    }

    public static void DataDecode(byte[] buf, int len, String key) {
        xor(buf, len, key);
    }

    public static void DataEncode(byte[] buf, int len, long key) {
        xor(buf, len, String.valueOf(key));
    }

    public static void DataDecode(byte[] buf, int len, long key) {
        xor(buf, len, String.valueOf(key));
    }

    private static void xor(byte[] buf, int len, String key) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            byte[] k = (key == null ? "" : key).getBytes(StandardCharsets.UTF_8);
            byte[] block = null;
            for (int i = 0; i < len; i++) {
                if (i % 32 == 0) {
                    sha.update(k);
                    sha.update(String.valueOf(i / 32).getBytes(StandardCharsets.UTF_8));
                    block = sha.digest();
                }
                buf[i] ^= block[i % 32];
            }
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
