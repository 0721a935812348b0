package com.we.sdk.core.internal.utils;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cipher of the platform's reply data: AES/ECB/PKCS5Padding keyed with the MD5 of the app id, the
 * cipher text in Base64.
 */
public class CryptoUtil {

    public static String decrypt(String data, String key) throws Exception {
        // MD5 gives 16 bytes, so the key is AES-128 whatever the length of the key string.
        byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
        // Throws when data isn't valid Base64 or the padding check fails, as with a wrong key.
        return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), "UTF-8");
    }
}
