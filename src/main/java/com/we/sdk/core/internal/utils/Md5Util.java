/*
 * Hashes a string's UTF-8 bytes with MD5 and renders the digest as lowercase hex.
 */
package com.we.sdk.core.internal.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

class Md5Util {

    /**
     * Returns null for null or empty input, and also when the digest cannot be computed.
     */
    public static String md5(String raw) {
        String md5 = null;
        if (!TextUtils.isEmpty(raw)) {
            try {
                md5 = digest(raw.getBytes("UTF-8"), "MD5");
            } catch (UnsupportedEncodingException e) {
            }
        }
        return md5;
    }

    private static String digest(byte[] data, String algo) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(algo);
            messageDigest.reset();
            messageDigest.update(data);
            StringBuilder builder = new StringBuilder();
            for (byte b : messageDigest.digest()) {
                // Each byte becomes two hex digits, high nibble first, so leading zeros survive:
                // 0x0A gives 0 then a, and a 16-byte digest gives 32 characters.
                int highInt = (b & 255) >> 4;
                builder.append(Integer.toHexString(highInt));
                builder.append(Integer.toHexString(b & 15));
            }
            return builder.toString();
        } catch (Exception e) {
        }
        return null;
    }
}
