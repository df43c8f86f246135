package com.torbedor.monitor;

import java.io.IOException;
import java.io.OutputStream;

public class EncryptOutputStream extends OutputStream{
    private OutputStream mOut;
    // substitution table applied to each written byte
    char[] sm_sbox = new char[]{};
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
