package com.torbedor.iReader.tools;

/**
 * The note backup's body codec: the body gzipped.
 */
public class ByteUtil extends Zip {

    public static byte[] encode(byte[] data) {
        return gZip(data);
    }
}
