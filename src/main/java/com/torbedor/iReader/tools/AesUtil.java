package com.torbedor.iReader.tools;

/**
 * The account requests' name for AES.
 */
public class AesUtil extends AES {
}
