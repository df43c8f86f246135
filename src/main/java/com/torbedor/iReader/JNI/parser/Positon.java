package com.torbedor.iReader.JNI.parser;

/**
 * A place in a book as the engine names it: the position string, with the chapter and the
 * offset inside it that it stands for.
 */
public class Positon {
    public String mPosition;
    public int mChapIndex;
    public int mOffset;
}
