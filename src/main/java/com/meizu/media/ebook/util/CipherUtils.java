/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding and Base64 text, using a
 * key that is the MD5 digest of the UTF-8 seed. Both directions must get the same seed, and each
 * returns null on failure. getCheckSum takes a slice of an MD5 encoding of device data.
 */
package com.meizu.media.ebook.util;

import android.util.Base64;

import com.meizu.compaign.sdkcommon.utils.MD5Util;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtils {
    public static String encrypt(String seed, String cleartext) {
        String encryptText = null;
        try {
            byte[] rawKey = generateKey(seed.getBytes(Charset.forName("utf-8")));
            byte[] result = encryptAes(rawKey, cleartext.getBytes(Charset.forName("utf-8")));
            // Base64.DEFAULT breaks long output into lines; decrypt decodes with the same flag,
            // which accepts them.
            encryptText = Base64.encodeToString(result, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptText;
    }

    public static String decrypt(String seed, String encrypted) {
        try {
            byte[] rawKey = generateKey(seed.getBytes(Charset.forName("utf-8")));
            byte[] enc = Base64.decode(encrypted, Base64.DEFAULT);
            byte[] result = decryptAes(rawKey, enc);
            String decryptText = new String(result, Charset.forName("utf-8"));
            return decryptText;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            LogUtils.e("decrypt failed, encrypted.length():" + encrypted.length());
            LogUtils.e(String.valueOf(e));
            System.gc();
        }
        return null;
    }

    private static byte[] generateKey(byte[] seed) throws Exception {
        // The "Crypto" SHA1PRNG provider is gone from Android; the 128-bit key comes from the seed's MD5.
        return java.security.MessageDigest.getInstance("MD5").digest(seed);
    }

    private static byte[] encryptAes(byte[] raw, byte[] clear) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The IV is a zero-filled block of the cipher's block size, 16 bytes for AES. The same
        // seed and text therefore always give the same ciphertext, and decrypt can rebuild the IV
        // without it being stored.
        IvParameterSpec ivSpec = new IvParameterSpec(
                new byte[cipher.getBlockSize()]);
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
        byte[] encrypted = cipher.doFinal(clear);
        return encrypted;
    }

    private static byte[] decryptAes(byte[] raw, byte[] encrypted) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        IvParameterSpec ivSpec = new IvParameterSpec(
                new byte[cipher.getBlockSize()]);
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
        byte[] decrypted = cipher.doFinal(encrypted);
        return decrypted;
    }

    public static String getCheckSum(String deviceInfo) {
        String afterNigMD5Key = MD5Util.MD5Encode(deviceInfo);
        // Keeps characters 8 through 23 of the encoded digest, 16 in all, in lower case.
        return afterNigMD5Key.substring(8, 24).toLowerCase();
    }
}
