package com.torbedor.iReader.tools;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex strings.
 */
public class MD5 {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /** The MD5 of the UTF-8 bytes of str; "" for null. */
    public static String getMD5(String str) {
        if (str == null) {
            return "";
        }
        return getMD5(str.getBytes(StandardCharsets.UTF_8));
    }

    public static String getMD5(byte[] data) {
        if (data == null) {
            return "";
        }
        return toHex(digest().digest(data));
    }

    public static String md5(String str) {
        return getMD5(str);
    }

    /** The MD5 of what the stream holds; the stream is read to its end but not closed. "" if it can't be read. */
    public static String fileMD5(InputStream in) {
        if (in == null) {
            return "";
        }
        MessageDigest md = digest();
        byte[] buf = new byte[8192];
        try {
            int n;
            while ((n = in.read(buf)) != -1) {
                md.update(buf, 0, n);
            }
        } catch (IOException e) {
            LOG.e(e);
            return "";
        }
        return toHex(md.digest());
    }

    public static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[i * 2] = HEX[(bytes[i] >> 4) & 0xF];
            out[i * 2 + 1] = HEX[bytes[i] & 0xF];
        }
        return new String(out);
    }

    private static MessageDigest digest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
