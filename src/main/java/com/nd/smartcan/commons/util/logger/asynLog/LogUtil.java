/*
 * Gives log lines their layout and archives log files. getFormatLog starts each line with a
 * millisecond timestamp followed by "##". getAfterFormatTime later swaps that number for a
 * readable date when the line is buffered. moveBackupLogs picks an unused zip name from the
 * current time and zips every entry of the context's log directory into it. Those entries are
 * deleted only if the zip was written.
 */
package com.nd.smartcan.commons.util.logger.asynLog;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nd.smartcan.commons.util.helper.DateUtil;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.commons.util.system.SDCardUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 应用程序日志Tag
 */
public final class LogUtil {

    public static final String TAG = "LogUtil";
    public static final String TIME_GAP = "##";
    private static final String FILE_SEP = System.getProperty("file.separator");
    private static final String LINE_SEP = System.getProperty("line.separator");
    /**
     * Its pattern ends in a space, and getAfterFormatTime adds another before the separator, so
     * two spaces follow the date.
     */
    private static final Format FORMAT = new SimpleDateFormat("MM-dd HH:mm:ss.SSS ", Locale.getDefault());
    /**
     * Priority constant for the println method; use Log.d.
     */
    public static final int V = 2;
    public static final int D = 3;
    public static final int I = 4;
    public static final int W = 5;
    public static final int E = 6;
    public static final int A = 7;
    /**
     * Indexed by priority minus V, so priorities 2..7 map to V, D, I, W, E, A; any other priority
     * indexes out of bounds in getFormatLog.
     */
    private static final char[] T = new char[]{'V', 'D', 'I', 'W', 'E', 'A'};
    private static final String ZIP_EXT = ".zip";
    private static final int BUFFER = 1024;

    private LogUtil() {
    }

    /**
     * Deletes directory contents depth first, then the directory itself. Returns false for a null
     * or empty array, a file that fails to delete, an unlistable directory or a failed child
     * deletion. Whether a directory itself was deleted does not affect the result.
     */
    private static boolean deleteFiles(File[] files) {
        Log.d(TAG, "deleteFiles start");
        if (files == null || files.length == 0) {
            return false;
        }

        boolean res = true;
        for (File file : files) {
            if (file.isFile()) {
                if (!file.delete()) {
                    res = false;
                }
            } else if (file.isDirectory()) {
                File[] children = file.listFiles();
                if (children == null || (children.length > 0 && !deleteFiles(children))) {
                    res = false;
                }
                file.delete();
            }
        }

        return res;
    }

    /**
     * @param msg 传入的日志信息
     * @return 处理后的日志信息
     */
    public static String getAfterFormatTime(String msg) {
        // Only the text before the first "##" is parsed, as epoch millis. For
        // "1700000000000##1-2/app I/t: x", the result is the formatted date, two spaces, then
        // "##1-2/app I/t: x". A non-numeric prefix or a failed format leaves the message
        // unchanged, and lines without "##" pass through as they are.
        if (msg != null) {
            try {
                int pos = msg.indexOf(TIME_GAP);
                if (pos >= 0) {
                    long time = Long.parseLong(msg.substring(0, pos));
                    Date date = new Date(time);
                    msg = FORMAT.format(date) + " " + msg.substring(pos);
                }
            } catch (NumberFormatException e) {
                Log.w("LogBuffer", "日期转换失败，影响日期格式化" + e.getMessage());
            } catch (IllegalArgumentException e) {
                Log.w("LogBuffer", "FORMAT.format 失败，影响日期格式化" + e.getMessage());
            } catch (IndexOutOfBoundsException e) {
                Log.w("LogBuffer", "取日志异常，影响日期格式化" + e.getMessage());
            }
        }
        return msg;
    }

    /**
     * get format log info
     *
     * @param processName log info
     * @param priority    log priority
     * @param tag         log tag
     * @param msg         log msg
     * @return log format
     */
    public static String getFormatLog(String processName,
                                      int priority,
                                      String tag,
                                      String msg
    ) {
        // Builds "<millis>##<pid>-<tid>/<processName> <letter>/<tag>: <msg>" plus the platform
        // line separator; priority 4 gives the letter I.
        StringBuilder res = new StringBuilder();
        res.append(System.currentTimeMillis() + TIME_GAP);
        res.append(android.os.Process.myPid());
        res.append("-");
        res.append(android.os.Process.myTid());
        res.append("/");
        res.append(processName + " ");
        res.append(T[priority - V]);
        res.append("/");
        res.append(tag + ": ");
        res.append(msg);
        res.append(LINE_SEP);
        String ss = res.toString();
        res.delete(0, res.length());
        return ss;
    }

    /**
     * Tries <zipName><suffix>, then <zipName>_1<suffix>, _2 and so on, recursing until a path does
     * not exist. With X.zip and X_1.zip present, it returns X_2.zip.
     */
    private synchronized static String getNotExistsFileName(String logDirPath, String zipName, int id, String suffix) {
        String filePath = logDirPath + File.separator + zipName;
        if (id >= 1) {
            filePath += "_" + id;
        }
        filePath += suffix;
        Log.d(TAG, "getNotExistsFileName, fileName=" + filePath);
        if (new File(filePath).exists()) {
            return getNotExistsFileName(logDirPath, zipName, id + 1, suffix);
        }
        return filePath;
    }

    /**
     * 将备份日志全部移动到zip文件中
     *
     * @param logDirPath
     * @param context
     * @return
     */
    public static boolean moveBackupLogs(String logDirPath, Context context) throws IOException {
        // The zip is placed in logDirPath, while the archived files come from
        // SDCardUtils.getLogDirPath(context); the two paths need not match.
        long zipDate = System.currentTimeMillis();
        String zipName = DateUtil.getDateFormatString(zipDate, DateUtil.STR_TIME.toPattern());
        String zipFilePath = getNotExistsFileName(logDirPath, zipName, 0, ZIP_EXT);

        return moveBackupLogsToZipFile(zipFilePath, context);
    }

    /**
     * 将备份日志全部移动到zip文件中
     *
     * @param zipPath
     * @param context
     * @return
     */
    private static boolean moveBackupLogsToZipFile(String zipPath, Context context) {
        Log.d(TAG, "moveBackupLogsToZipFile start");
        String logDirPath = SDCardUtils.getLogDirPath(context);
        if (TextUtils.isEmpty(logDirPath)) {
            return false;
        }

        // The directory is listed before the zip is opened, so a zip written into this same
        // directory is neither archived nor deleted.
        File[] files = new File(logDirPath).listFiles();
        boolean res = zipFile(files, zipPath);
        // Deleting only after a successful zip means a failed zip leaves every log in place.
        if (res) {
            res = deleteFiles(files);
        }
        Log.d(TAG, "moveBackupLogsToZipFile end");

        return res;
    }

    /**
     * zip files
     *
     * @param files    待压缩的文件
     * @param fileName 压缩文件路径，不能包含../
     */
    private static boolean zipFile(File[] files, String fileName) {
        Log.d(TAG, "zipFile start");
        if (files == null || files.length == 0) {
            return false;
        }

        if (fileName == null || TextUtils.isEmpty(fileName) || fileName.contains("../")) {
            Logger.w(TAG, "fileName is invalid");
            return false;
        }

        boolean res = true;
        ZipOutputStream out = null;
        try {
            out = new ZipOutputStream(new FileOutputStream(fileName));
            // Start the recursive zipFiles method
            zipFiles(out, files, "");
        } catch (Exception e) {
            Log.w(TAG, "APF" + e.getMessage());
            res = false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    Log.w(TAG, "APF" + e.getMessage());
                    res = false;
                }
            }
            // Any failure, including one on close, removes the partial archive.
            if (!res) {
                new File(fileName).delete();
            }
        }
        return res;
    }

    private static void zipFiles(ZipOutputStream out, File[] files, String dir) throws IOException {
        byte[] buf = new byte[BUFFER];

        for (File file : files) {
            if (file.isDirectory()) {// Checks on all files and folders to be zipped
                // Directory entries end with a separator, and their children recurse under the
                // extended prefix, keeping the tree inside the zip.
                ZipEntry ze = new ZipEntry(dir + file.getName() + File.separator);
                ze.setTime(file.lastModified());
                out.putNextEntry(ze);
                zipFiles(out, file.listFiles(), dir + file.getName() + File.separator); //Recursive part
            } else if (file.isFile()) {
                // File contents are copied in 1024-byte chunks, and the input is closed even if a
                // write throws; entries that are neither file nor directory are skipped.
                ZipEntry ze = new ZipEntry(dir + file.getName());
                ze.setSize(file.length());
                ze.setTime(file.lastModified());
                out.putNextEntry(ze);
                BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
                try {
                    int count;
                    while ((count = in.read(buf, 0, BUFFER)) != -1) {
                        out.write(buf, 0, count);
                    }
                } finally {
                    in.close();
                }
            }
        }
    }
}
