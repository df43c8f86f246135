package com.torbedor.iReader.tools;

/**
 * The codec of request bodies (gzip) and of the web cache archives (Zip.unzip).
 */
public class PayloadCodec extends Zip {

    public static byte[] encode(byte[] data) {
        return gZip(data);
    }
}
