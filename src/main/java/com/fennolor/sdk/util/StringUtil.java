/*
 * Small helpers that turn null strings into "" and build the tables of form fields that requests
 * post.
 */
package com.fennolor.sdk.util;

import java.util.Hashtable;

public final class StringUtil {

    private StringUtil() {
    }

    /** Null becomes "". */
    public static String formatString(String value) {
        return value == null ? "" : value;
    }

    /**
     * A table of key, value pairs given in turn; a null value becomes "".
     */
    public static Hashtable<String, String> ofTable(String... keysAndValues) {
        Hashtable<String, String> table = new Hashtable<String, String>();
        // An odd count drops the last key; the guard i + 1 < length makes ("a","1","b") give
        // {a=1}. formatString is needed because Hashtable refuses null values.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            table.put(keysAndValues[i], formatString(keysAndValues[i + 1]));
        }
        return table;
    }
}
