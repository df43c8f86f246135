package com.torbedor.iReader.tools;

/**
 * The shelf backup's name for Zip's gzip.
 */
public class GZipUtil extends Zip {

    public static byte[] compress(byte[] data) {
        return gZip(data);
    }

    public static byte[] decompress(byte[] data) {
        return unGZip(data);
    }
}
