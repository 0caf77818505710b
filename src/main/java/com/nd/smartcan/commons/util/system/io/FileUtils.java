/*
 * File and directory helpers that return false instead of throwing on null input. The String
 * overloads go through toFile, so a null or blank path behaves like a null File.
 */
package com.nd.smartcan.commons.util.system.io;

import java.io.File;
import java.io.IOException;

/**
 * 文件工具
 */
public final class FileUtils {

    private FileUtils() {
    }

    private static File toFile(String path) {
        return path == null || path.trim().length() == 0 ? null : new File(path);
    }

    public static boolean isFileExists(String path) {
        return isFileExists(toFile(path));
    }

    public static boolean isFileExists(File file) {
        return file != null && file.exists();
    }

    public static boolean createOrExistsDir(File dir) {
        // An existing path counts only if it is a directory; otherwise the whole missing chain of
        // directories is created.
        return dir != null && (dir.exists() ? dir.isDirectory() : dir.mkdirs());
    }

    public static boolean createOrExistsFile(String path) {
        return createOrExistsFile(toFile(path));
    }

    public static boolean createOrExistsFile(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            return file.isFile();
        }
        // A bare name such as "a.txt" has no parent File, so this check returns false for it.
        if (!createOrExistsDir(file.getParentFile())) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean createFileByDeleteOldFile(String path) {
        return createFileByDeleteOldFile(toFile(path));
    }

    public static boolean createFileByDeleteOldFile(File file) {
        if (file == null) {
            return false;
        }
        // An existing file that cannot be deleted stops here, before an empty file is created in
        // its place.
        if (file.exists() && !file.delete()) {
            return false;
        }
        return createOrExistsFile(file);
    }
}
