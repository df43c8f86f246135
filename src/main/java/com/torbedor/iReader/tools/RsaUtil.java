package com.torbedor.iReader.tools;

/**
 * The account requests' name for RSA.
 */
public class RsaUtil extends RSA {
}
