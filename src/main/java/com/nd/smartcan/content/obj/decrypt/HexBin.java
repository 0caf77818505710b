/*
 * Converts a hex string to bytes, two characters per byte.
 */
package com.nd.smartcan.content.obj.decrypt;

/**
 * 十六进制字符串与字节数组互转
 */
public final class HexBin {
    private HexBin() {
    }

    public static byte[] str2byte(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd length hex string");
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Character.digit accepts either case and returns -1 for non-hex characters, which
            // trips the check below; e.g. "1A" gives hi 1, lo 10 and the byte 26.
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not a hex string: " + hex);
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}
