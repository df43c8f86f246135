package com.torbedor.iReader.tools;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with the server's public keys (X.509, Base64): encrypts request keys, reads what the server
 * encrypted with its private key, and checks the server's signatures.
 */
public class RSA {
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final String SIGN_ALGORITHM = "SHA1WithRSA";

    private static PublicKey publicKey(String key) throws Exception {
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(BASE64.decode(key)));
    }

    private static byte[] doFinal(Cipher cipher, byte[] data, int block) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += block) {
            out.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
        }
        return out.toByteArray();
    }

    /** The UTF-8 text encrypted with the public key, in Base64; null if it fails. */
    public static String encrypt(String data, String publicKey) {
        if (data == null || publicKey == null) {
            return null;
        }
        try {
            PublicKey key = publicKey(publicKey);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            int block = keyBytes(key) - 11;
            return BASE64.encode(doFinal(cipher, data.getBytes(StandardCharsets.UTF_8), block));
        } catch (Exception e) {
            LOG.e(e);
            return null;
        }
    }

    /** The text of Base64 data that the server encrypted with the private key; null if it fails. */
    public static String decrypt(String data, String publicKey) {
        if (data == null || publicKey == null) {
            return null;
        }
        try {
            PublicKey key = publicKey(publicKey);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(doFinal(cipher, BASE64.decode(data), keyBytes(key)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LOG.e(e);
            return null;
        }
    }

    /** Whether sign (Base64) is the server's signature of the UTF-8 text. */
    public static boolean doCheck(String data, String sign, String publicKey) {
        if (data == null || sign == null || publicKey == null) {
            return false;
        }
        try {
            Signature signature = Signature.getInstance(SIGN_ALGORITHM);
            signature.initVerify(publicKey(publicKey));
            signature.update(data.getBytes(StandardCharsets.UTF_8));
            return signature.verify(BASE64.decode(sign));
        } catch (Exception e) {
            LOG.e(e);
            return false;
        }
    }

    private static int keyBytes(PublicKey key) {
        return (((java.security.interfaces.RSAPublicKey) key).getModulus().bitLength() + 7) / 8;
    }
}
