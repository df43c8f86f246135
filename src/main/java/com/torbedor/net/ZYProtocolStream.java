/*
 * Wraps a response stream, strips the optional framing header and decodes bytes with the seed it
 * carries. Only the single-byte read detects the header, so it must be called first. Bulk reads
 * decode only body data.
 */
package com.torbedor.net;

import java.io.IOException;
import java.io.InputStream;

class ZYProtocolStream extends InputStream {

    /**
     * 用于保存从InputStream中读入的数据
     */
    private byte[] mTmpBuf = new byte[1];

    /**
     * 当前从流中读取出来的字符
     */
    private int mChar;

    private byte[] mZYProtocolBuf = new byte[ZYHttpProtocolUtil.ZY_HTTP_PROTOCOL_HEAD_LEN];

    /**
     * 是否读取了ZY头
     */
    private boolean mIsReadProtocol;

    /**
     * 是否已经接受到响应的内容
     */
    private boolean mIsBodyRecvStart;

    /**
     * 是否需要解密接受到的数据
     */
    private boolean mIsBodyEncoded;

    /**
     * 保存加解密的种子
     */
    private int mEncrpyteSeed;

    private InputStream mBaseStream;

    public ZYProtocolStream(InputStream inStream) {
        this.mBaseStream = inStream;
    }

    /**
     * 开始读取body时设置成TRUE，之后若body未加密则单字节读取不再解密
     */
    public void bodyRecvStart() {
        mIsBodyRecvStart = true;
    }

    /**
     * A first byte equal to 1 is taken as the header start: the next seven bytes are consumed and
     * the byte after them is returned in its place. Any other first byte is ordinary data and
     * leaves the seed at 0, so nothing is decoded.
     */
    public int read() throws IOException {
        mChar = mBaseStream.read();
        if (mChar == -1) {
            return -1;
        }
        if (!mIsReadProtocol) {
            mIsReadProtocol = true;
            if (mChar == ZYHttpProtocolUtil.ZY_HTTP_PROTOCOL_VER_1) {
                mEncrpyteSeed = readEncrpyteSeed(mBaseStream);
                mChar = mBaseStream.read();
            }
        }
        // body未加密时直接返回
        if (mIsBodyRecvStart && !mIsBodyEncoded) {
            // Once bodyRecvStart has been called, bytes of an unencoded body are returned raw;
            // before that, each byte is decoded whenever a nonzero seed was read.
            return mChar;
        }
        if (mEncrpyteSeed != 0) {
            // Each byte advances the shared seed, so single and bulk reads must consume bytes in
            // stream order.
            mTmpBuf[0] = (byte) mChar;
            // 解密之后返回
            mEncrpyteSeed = ZYHttpProtocolUtil.decodeData(mTmpBuf, 0, 1, mEncrpyteSeed);
            mChar = mTmpBuf[0] & 0xFF;
        }
        return mChar;
    }

    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        final int readLen = mBaseStream.read(buffer, byteOffset, byteCount);
        if (mEncrpyteSeed != 0 && readLen > 0 && mIsBodyEncoded) {
            mEncrpyteSeed = ZYHttpProtocolUtil.decodeData(buffer, byteOffset, readLen, mEncrpyteSeed);
        }
        return readLen;
    }

    /**
     * Fills header bytes 1 to 7, because the caller already read byte 0; a short read raises
     * IOException. Example: flags 0x0006 set both the seed and body decoding, while 0x0004 alone
     * leaves the seed at 0, so the body stays undecoded.
     */
    private int readEncrpyteSeed(InputStream inStream) throws IOException {
        int seed = 0;
        int readLen = ZYHttpProtocolUtil.ZY_HTTP_PROTOCOL_HEAD_LEN - 1;
        int ret = 0;
        while (ret < readLen) {
            int n = inStream.read(mZYProtocolBuf, 1 + ret, readLen - ret);
            if (n <= 0) {
                break;
            }
            ret += n;
        }
        if (ret != readLen) {
            throw new IOException("protocol");
        }
        short flag = ZYHttpProtocolUtil.byte2Short(mZYProtocolBuf, 2);
        if ((flag & ZYHttpProtocolUtil.ZY_HTTP_FLAG_OUT_HEADER_ENCODED) == ZYHttpProtocolUtil.ZY_HTTP_FLAG_OUT_HEADER_ENCODED) {
            seed = ZYHttpProtocolUtil.byte2Int(mZYProtocolBuf, 4);
        }
        if ((flag & ZYHttpProtocolUtil.ZY_HTTP_FLAG_OUT_BODY_ENCODED) == ZYHttpProtocolUtil.ZY_HTTP_FLAG_OUT_BODY_ENCODED) {
            this.mIsBodyEncoded = true;
        }
        return seed;
    }
}
