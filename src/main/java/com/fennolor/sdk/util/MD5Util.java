/*
 * Hashes text with MD5 and returns the digest as hex; any failure is logged and gives an empty
 * string.
 */
package com.fennolor.sdk.util;

import java.security.MessageDigest;

public final class MD5Util {

    private MD5Util() {
    }

    /**
     * The MD5 of the text as 32 lower-case hex digits. An empty charset name takes the platform's
     * default charset.
     */
    public static String MD5Encode(String text, String charsetName) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = charsetName == null || charsetName.isEmpty()
                    ? text.getBytes() : text.getBytes(charsetName);
            StringBuilder hex = new StringBuilder();
            for (byte b : md5.digest(bytes)) {
                // Masking with 0xff turns the signed byte into 0 to 255, and %02x pads it to two
                // digits, so -1 becomes "ff" and 5 becomes "05". The 16 bytes give 32 digits.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            LogUtil.LogE("MD5Encode: " + e.getMessage());
            return "";
        }
    }
}
