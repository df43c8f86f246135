package com.torbedor.iReader.tools;

/**
 * The codec of the note and reading-time upload bodies: the body gzipped.
 */
public class CryptoUtil extends Zip {

    public static byte[] encrypt(byte[] data) {
        return gZip(data);
    }

    public static byte[] decrypt(byte[] data) {
        return unGZip(data);
    }
}
