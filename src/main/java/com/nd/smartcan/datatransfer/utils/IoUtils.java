/*
 * Static helper that closes a stream if it is non-null and swallows any exception from close.
 */
package com.nd.smartcan.datatransfer.utils;

import java.io.Closeable;

public final class IoUtils {
    private IoUtils() {
    }

    public static void closeSilently(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
