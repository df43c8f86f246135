package com.torbedor.iReader.tools;

/**
 * The settings restore's name for Zip's unzip.
 */
public class UnzipUtil extends Zip {
}
