package com.torbedor.monitor;

import java.io.IOException;
import java.io.OutputStream;

public class EncryptOutputStream extends OutputStream{
    private OutputStream mOut;
    // substitution table applied to each written byte; the publisher's table is not part of this
    // source, so the identity table stands in for it (each byte is written as it is)
    char[] sm_sbox = new char[256];
    {
        for (int i = 0; i < sm_sbox.length; i++) {
            sm_sbox[i] = (char) i;
        }
    }
    public EncryptOutputStream(OutputStream stream){
        if(stream == null){
            throw new NullPointerException();
        }
        mOut = stream;

    }
    @Override
    public void write(int oneByte) throws IOException {
        mOut.write(sm_sbox[oneByte & 0XFF]);
    }

    @Override
    public void close() throws IOException {
        mOut.close();
    }

    @Override
    public void flush() throws IOException {
        mOut.flush();
    }
}
