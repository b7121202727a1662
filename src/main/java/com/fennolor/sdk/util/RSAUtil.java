/*
 * Prepares the password for the login request. getPasswordWithTime appends the current second to
 * the hash, and RSAEncode encrypts the result with the app's public key and returns Base64 text.
 */
package com.fennolor.sdk.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public final class RSAUtil {
    /** Stands between the password hash and the time in getPasswordWithTime. */
    public static final String TIME_SEPARATOR = "|";

    private RSAUtil() {
    }

    /**
     * Encrypts the text with the RSA public key (X.509, Base64) and PKCS#1 padding; the result is
     * Base64. Any failure gives "".
     */
    public static String RSAEncode(String publicKey, String text) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // NO_WRAP keeps the Base64 on one line with no newline, so it can go into a form field
            // as it is.
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtil.LogE("RSAEncode: " + e.getMessage());
            return "";
        }
    }

    /**
     * The password hash joined with the current time in seconds, so each encryption differs.
     */
    public static String getPasswordWithTime(String password) {
        // Seconds, not milliseconds: hash "abc" at 1700000000123 ms gives "abc|1700000000".
        return password + TIME_SEPARATOR + System.currentTimeMillis() / 1000;
    }
}
