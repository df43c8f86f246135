package com.torbedor.iReader.JNI.ui;

/**
 * An HTML page the reader builds for the engine to lay out (fee page, patch page, ad page): its
 * content and the path its relative links resolve against.
 */
public class JNIHtmlItem {
    public byte[] htmlData;
    public String htmlPath;
}
