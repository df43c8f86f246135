package com.torbedor.iReader.tools;

/**
 * The sign-in requests' name for AES.
 */
public class CryptoUtils extends AES {
}
