package com.torbedor.iReader.tools;

/**
 * The sign-in requests' name for RSA. They encrypt for the user centre that URL.java points the
 * app at: the key that the system property ireader.server.key names (the server stand-in of stubs/
 * sets it to its own as it starts, as it holds the private half), else the key the request names.
 */
public class RsaUtils extends RSA {
    public static final String KEY_PROPERTY = "ireader.server.key";

    public static String encrypt(String data, String publicKey) {
        return RSA.encrypt(data, System.getProperty(KEY_PROPERTY, publicKey));
    }
}
