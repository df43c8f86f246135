/*
 * Builds and parses an 8-byte framing header and scrambles payload bytes with a seeded keystream.
 * The header holds version byte 1, header length 8, 16-bit flags and a 32-bit seed, all
 * little-endian. buildProtocolBuf writes the header before the payload, and ZYProtocolStream reads
 * it back. encodeData and decodeData invert each other from the same seed, and each returns the
 * advanced seed so data can be decoded in pieces.
 */
package com.torbedor.net;

class ZYHttpProtocolUtil {

    public static final short ZY_HTTP_PROTOCOL_VER_1 = 1;

    public static final short ZY_HTTP_PROTOCOL_HEAD_LEN = 8;

    /**
     * 输入数据是否加密
     */
    public static final short ZY_HTTP_FLAG_IN_ENCODED = 0x01;

    /**
     * 输出的Header是否加密
     */
    public static final short ZY_HTTP_FLAG_OUT_HEADER_ENCODED = 0x02;

    /**
     * 输出的Body是否加密
     */
    public static final short ZY_HTTP_FLAG_OUT_BODY_ENCODED = 0x04;

    /**
     * 保存加解密的种子
     */
    private int mEncrpyteSeed;

    /**
     * 将加解密的种子清零
     */
    void restEncrpyteSeed() {
        mEncrpyteSeed = 0;
    }

    private byte[] mZYProtocolBuf = new byte[ZY_HTTP_PROTOCOL_HEAD_LEN];

    /**
     * 是否读取了ZY头
     */
    private boolean mIsReadProtocol;

    /**
     * Example: a 3-byte payload gives an 11-byte result with the payload at offset 8; flags are
     * 0x0001 only when encrypte is true, and the seed is always written.
     */
    static byte[] buildProtocolBuf(byte[] srcBuf, boolean encrypte) {
        int srcBufLen = srcBuf.length;
        int dstBufLen = srcBufLen + ZY_HTTP_PROTOCOL_HEAD_LEN;

        byte[] data = new byte[dstBufLen];
        data[0] = ZY_HTTP_PROTOCOL_VER_1;
        data[1] = ZY_HTTP_PROTOCOL_HEAD_LEN;
        short flags = 0;
        if (encrypte) {
            flags |= ZY_HTTP_FLAG_IN_ENCODED;
        }
        short2Byte(data, 2, flags);
        // 设置加密的种子
        int seed = 572146543;
        int2Byte(data, 4, seed);
        System.arraycopy(srcBuf, 0, data, ZY_HTTP_PROTOCOL_HEAD_LEN, srcBufLen);
        if (encrypte) {
            encodeData(data, ZY_HTTP_PROTOCOL_HEAD_LEN, srcBufLen, seed);
        } else {
            System.arraycopy(srcBuf, 0, data, ZY_HTTP_PROTOCOL_HEAD_LEN, srcBufLen);
        }
        return data;
    }

    /**
     * Little-endian: 0x12345678 is written as 78 56 34 12.
     */
    protected static void int2Byte(byte data[], int offset, int num) {
        data[offset + 0] = (byte) (num & 0xff);
        data[offset + 1] = (byte) (((num) >>> 8) & 0xff);
        data[offset + 2] = (byte) (((num) >>> 16) & 0xff);
        data[offset + 3] = (byte) (num >>> 24);
    }

    protected static void short2Byte(byte data[], int offset, short num) {
        data[offset + 0] = (byte) (num & 0xff);
        data[offset + 1] = (byte) ((num >>> 8) & 0xff);
    }

    protected static int byte2Int(byte data[], int offset) {
        int ret;
        int b0, b1, b2, b3;

        b3 = data[offset + 3] & 0xff;
        b2 = data[offset + 2] & 0xff;
        b1 = data[offset + 1] & 0xff;
        b0 = data[offset] & 0xff;

        ret = b0 | b1 << 8 | b2 << 16 | b3 << 24;
        return ret;
    }

    protected static short byte2Short(byte data[], int offset) {
        int ret;
        int b0, b1;

        b1 = data[offset + 1] & 0xff;
        b0 = data[offset] & 0xff;

        // The short cast keeps the sign, so bytes FF FF read back as -1.
        ret = (short) (b0 | b1 << 8);
        return (short) ret;
    }

    protected static int encodeData(byte[] data, int offset, int size, int seed) {
        byte ch, cm, cl, r;

        int index = offset;
        int count = size;
        while (count > 0) {
            byte c = data[index];
            // Rotates the byte: the top three bits move to the bottom, the middle three shift up
            // one, and the low two move to the top. Example: 0x01 becomes 0x40 before inversion
            // and XOR.
            ch = (byte) (c & 0xe0);
            cm = (byte) (c & 0x1c);
            cl = (byte) (c & 0x03);
            int tmp = seed;
            // The seed advances before use, in int arithmetic that wraps on overflow; bits 16 to
            // 23 of the new seed key this byte.
            seed = tmp * 215065 + 6623931;
            r = (byte) ((seed >>> 16) & 0xff);
            // 取反
            c = (byte) ~((((cl & 0xff) << 6) | (((cm & 0xff) << 1) | ((ch & 0xff) >>> 5))));
            // 异或
            data[index] = (byte) (c ^ r);

            index++;
            --count;
        }
        return seed;
    }

    protected static int decodeData(byte[] data, int offset, int size, int seed) {
        byte ch, cm, cl, r;

        int index = offset;
        int count = size;
        while (count > 0) {
            byte c = data[index];
            int tmp = seed;
            seed = tmp * 215065 + 6623931;
            r = (byte) ((seed >>> 16) & 0xff);
            // 异或
            c = (byte) (c ^ r);
            // 取反
            c = (byte) (~c);
            // Undoes the encoder's rotation after the XOR and inversion, so 0x40 returns to 0x01.
            ch = (byte) (c & 0xc0);
            cm = (byte) (c & 0x38);
            cl = (byte) (c & 0x07);
            c = ((byte) ((((cl & 0xff) << 5) | (((cm & 0xff) >>> 1) | ((ch & 0xff) >>> 6)))));
            data[index] = c;

            index++;
            --count;
        }
        return seed;
    }
}
