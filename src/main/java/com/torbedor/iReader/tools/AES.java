package com.torbedor.iReader.tools;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) with keys of 16 characters, for request bodies and upload files: the
 * key itself goes to the server RSA-encrypted.
 */
public class AES {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final String KEY_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A new random key of 16 letters and digits. */
    public static String getRandomKey() {
        StringBuilder sb = new StringBuilder(16);
        for (int i = 0; i < 16; i++) {
            sb.append(KEY_CHARS.charAt(RANDOM.nextInt(KEY_CHARS.length())));
        }
        return sb.toString();
    }

    public static String generateKey() {
        return getRandomKey();
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }

    /** The UTF-8 text encrypted, in Base64; null if it fails. */
    public static String encrypt(String data, String key) {
        if (data == null || key == null) {
            return null;
        }
        try {
            return BASE64.encode(cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            LOG.e(e);
            return null;
        }
    }

    /** The text of Base64 data that encrypt made with the key; null if it fails. */
    public static String decrypt(String data, String key) {
        if (data == null || key == null) {
            return null;
        }
        try {
            byte[] plain = cipher(Cipher.DECRYPT_MODE, key).doFinal(BASE64.decode(data));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            LOG.e(e);
            return null;
        }
    }

    /** Encrypts the file src into dst. */
    public static boolean encryptFile(String key, String src, String dst) throws Exception {
        Cipher c = cipher(Cipher.ENCRYPT_MODE, key);
        InputStream in = new FileInputStream(src);
        OutputStream out;
        try {
            FILE.createDirWithFile(dst);
            out = new CipherOutputStream(new FileOutputStream(dst), c);
        } catch (Exception e) {
            FILE.close(in);
            throw e;
        }
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            FILE.close(in);
            FILE.close(out);
        }
        return true;
    }
}
