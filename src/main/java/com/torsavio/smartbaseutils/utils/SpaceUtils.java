/*
 * Reports the total and available bytes of the partition that holds a path, using
 * android.os.StatFs.
 */
package com.torsavio.smartbaseutils.utils;

import android.os.StatFs;

/**
 * 存储空间
 */
public final class SpaceUtils {

    private SpaceUtils() {
    }

    /** path 所在分区的总字节数，读取失败时为 0 */
    public static long getTotalSpace(String path) {
        // Any exception, such as a path StatFs cannot read, is swallowed, so 0 stands for failure
        // as well as for no space.
        try {
            return new StatFs(path).getTotalBytes();
        } catch (Exception e) {
            return 0;
        }
    }

    /** path 所在分区的可用字节数，读取失败时为 0 */
    public static long getFreeSpace(String path) {
        try {
            return new StatFs(path).getAvailableBytes();
        } catch (Exception e) {
            return 0;
        }
    }
}
