package com.torbedor.iReader.tools;

/**
 * The start-up's and PATH's name for SDCARD.
 */
public class SdCardUtil extends SDCARD {
}
