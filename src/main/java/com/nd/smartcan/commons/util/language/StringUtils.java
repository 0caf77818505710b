/*
 * Null-tolerant string helpers: emptiness checks, US-locale upper-casing, case-insensitive
 * equality, number parsing with defaults, and MD5 hex digests.
 */
package com.nd.smartcan.commons.util.language;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 字符串工具
 */
public final class StringUtils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static String toUpperCase(String str) {
        // Locale.US keeps results the same in locales such as Turkish, where "i" would upper-case
        // to a dotted capital.
        return str == null ? null : str.toUpperCase(java.util.Locale.US);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        // Two nulls count as equal; a null against a non-null never does.
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static int parseStringToInt(String str, int defaultValue) {
        if (isEmpty(str)) {
            return defaultValue;
        }
        try {
            // Whitespace is trimmed first, so " 42 " gives 42; an overflow such as "3000000000" or
            // non-numeric text returns the default.
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static long parseStringToLong(String str, long defaultValue) {
        if (isEmpty(str)) {
            return defaultValue;
        }
        try {
            return Long.parseLong(str.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static int stringToInt(String str) {
        // Returns 0 for null, empty or unparsable text, so a stored 0 cannot be told apart from a
        // failure.
        return parseStringToInt(str, 0);
    }

    public static long toLong(String str) {
        return parseStringToLong(str, 0L);
    }

    /**
     * @return bytes 的 MD5，32 位小写十六进制
     */
    public static String getMD5(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // Each byte splits into a high and a low nibble that index HEX. For example, byte
                // 0xAB (-85) gives 'a' then 'b'; the mask after >> 4 removes the sign extension of
                // negative bytes.
                out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
                out[i * 2 + 1] = HEX[digest[i] & 0x0f];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            // A missing MD5 algorithm returns null, the same as null input.
            return null;
        }
    }
}
