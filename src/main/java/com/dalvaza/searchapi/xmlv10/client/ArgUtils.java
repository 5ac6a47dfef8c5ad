package com.dalvaza.searchapi.xmlv10.client;

/**
 * Reads boolean query arguments, in any case.
 */
public class ArgUtils {

    public static boolean isTrue(String value) {
        return "true".equalsIgnoreCase(value);
    }

    public static boolean isFalse(String value) {
        return "false".equalsIgnoreCase(value);
    }
}
