package com.torbedor.iReader.read.Core.Class;

/**
 * The failure of an open: its code (0 when the open did not fail) and the message to show.
 */
public class StyleHolder {
    public int code;
    public String message;
}
