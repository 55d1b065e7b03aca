package com.lanrera.zxbook.utils;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of small values sent to the server; the key is the caller's.
 */
public final class CryptoUtil {
    private CryptoUtil() {
    }

    /** AES/ECB/PKCS5Padding; a key that is no AES key (16, 24 or 32 bytes) throws. */
    public static byte[] encrypt(byte[] data, byte[] key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }
}
