/*
 * Maps the account server's error codes to text for the player. GetErrorDesc looks a code up in a
 * static table that is filled once when the class loads, and SESSION_LOST is the one code that
 * other code tests for by name.
 */
package com.fennolor.sdk.constant;

import java.util.HashMap;
import java.util.Map;

/**
 * The account server's error codes and what they mean to the player.
 */
public final class ErrorConstant {
    /** The token is unknown or has expired: the player has to sign in again. */
    public static final String SESSION_LOST = "10020";

    /**
     * Written only by the static block below and read only by GetErrorDesc, so its entries never
     * change after class load.
     */
    private static final Map<String, String> ERROR_DESC = new HashMap<String, String>();
    static {
        ERROR_DESC.put("10001", "The request signature is invalid or has expired.");
        ERROR_DESC.put("10002", "The request is missing a field or could not be read.");
        ERROR_DESC.put("10010", "This username is already taken.");
        ERROR_DESC.put("10011", "Wrong username or password.");
        ERROR_DESC.put(SESSION_LOST, "Your login session has expired. Please sign in again.");
        ERROR_DESC.put("10072", "This account has been banned.");
    }

    private ErrorConstant() {
    }

    public static String GetErrorDesc(String code) {
        String desc = ERROR_DESC.get(code);
        // An unknown or null code still gives text; for example "10099" gives "Error (code
        // 10099)".
        return desc != null ? desc : "Error (code " + code + ")";
    }
}
