package com.torbedor.iReader.JNI.ui;

/**
 * Text carried by an engine message (msg.obj): for example a link target, note text, or a
 * chapter's information.
 */
public class JNIMessageStrs {
    public String str1;
    public String str2;

    public JNIMessageStrs(String str1, String str2) {
        this.str1 = str1;
        this.str2 = str2;
    }
}
