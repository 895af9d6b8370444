/*
 * Encrypts UTF-8 text with AES (ECB mode, PKCS5 padding) and returns the ciphertext as Base64,
 * through one shared instance reached by getInstance.
 */
package com.lanvelor.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** AES (ECB, PKCS5 padding) with a 16-character key, as Base64 text. */
public class CryptoUtil {
    private static final CryptoUtil INSTANCE = new CryptoUtil();

    public static CryptoUtil getInstance() {
        return INSTANCE;
    }

    public String encrypt(String plain, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key's UTF-8 bytes are used as the AES key as they are, so they must total 16, 24 or
        // 32 bytes or init throws; a non-ASCII character takes more than one byte.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        // Padding rounds the output up to a multiple of 16 bytes: 5 bytes of text give 16 bytes,
        // which become 24 Base64 characters.
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }
}
