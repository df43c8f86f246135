package com.torbedor.iReader.tools;

/**
 * The notification's name for BM's check.
 */
public class BitmapValidator extends BitmapUtil {
}
