package com.torbedor.iReader.tools;

/**
 * The sign-in requests' name for RSA.
 */
public class RsaUtils extends RSA {
}
