/*
 * Writes a string to a file as UTF-8, first making sure the file and its parent directories exist
 * through FileUtils; every failure is reported as false rather than thrown.
 */
package com.nd.smartcan.commons.util.system.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 文件读写工具
 */
public final class FileIOUtils {

    private FileIOUtils() {
    }

    public static boolean writeFileFromString(File file, String content, boolean append) {
        if (content == null || !FileUtils.createOrExistsFile(file)) {
            return false;
        }
        OutputStream os = null;
        try {
            // With append false the existing content is truncated; with true the bytes go after
            // it.
            os = new FileOutputStream(file, append);
            os.write(content.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (os != null) {
                try {
                    // A failure while closing is ignored, so the method can still return true.
                    os.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static boolean writeFileFromString(String path, String content, boolean append) {
        return writeFileFromString(path == null ? null : new File(path), content, append);
    }
}
