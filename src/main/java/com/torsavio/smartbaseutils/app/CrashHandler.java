/*
 * Handles uncaught exceptions for the whole process. uncaughtException turns the throwable's stack
 * trace into text, pulls out a short exception name and the first matching source location, and
 * adds thread and app version details before writing the report to a log file named by the current
 * time. It then calls the onCrashed hook on the crashing thread, starts a toast on a helper thread
 * and ends the process after a three-second wait. An exception from any step is swallowed and
 * skips the steps after it, including the kill.
 */
package com.torsavio.smartbaseutils.app;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import com.torsavio.smartbaseutils.utils.StorageUtils;
import com.torsavio.smartbaseutils.utils.SystemInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Global exception capture: saves the complete error log to a file, then kills the process.
 */
public abstract class CrashHandler implements
        Thread.UncaughtExceptionHandler {

    /**
     * Used to find the log directory, read version info and show the toast; BaseApplication passes
     * itself here.
     */
    private Context appContext;

    public CrashHandler(Context context) {
        this.appContext = context;
    }

    private void killProcess() {
        try {
            // The pause gives the toast thread started just before a chance to show. Because exit
            // sits in finally, an interrupted sleep only shortens the wait and does not stop the
            // process from ending.
            Thread.sleep(3 * 1000);
        } catch (Exception e) {
        } finally {
            System.exit(0);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Get the name of the exception.
     *
     * @return exception name
     */
    private static String extractExceptionName(String exception) {
        try {
            int startIndex = 0;
            // Example: for "java.lang.NullPointerException: msg", "Exception" is found at index
            // 21. With 9 added, the prefix is "java.lang.NullPointerException", and the text after
            // its last dot gives "NullPointerException".
            int endIndex = exception.indexOf("Exception");
            int extraIndex = 9;
            // A first "Exception" past index 40, or none at all, switches to "OutOfMemoryError".
            // For example, "java.lang.OutOfMemoryError: ..." gives index 10 plus 16 characters,
            // which yields "OutOfMemoryError".
            if (endIndex > 40 || endIndex == -1) {
                String eStr = "OutOfMemoryError";
                endIndex = exception.indexOf(eStr);
                extraIndex = eStr.length();
            }

            if (endIndex != -1) {
                String errorInfo = exception.substring(startIndex, endIndex
                        + extraIndex);

                startIndex = errorInfo.lastIndexOf(".") + 1;
                return errorInfo.substring(startIndex);
            } else {
                return "unknow";
            }
        } catch (Exception ex) {

        }
        // Reached when the search throws, for example on a null trace.
        return "unknow";
    }

    /**
     * Get the location where the error occurred
     * 
     * @return Error location
     * 
     */
    private static String extractErrorLocation(String exception) {
        try {
            String com = "com.igg.pokerdeluxe";
            // Only the trace from the first mention of this fixed package prefix onward is
            // searched, so frames from other code before it are ignored.
            int startIndex = exception.indexOf(com);
            if (startIndex == -1) {
                return "unknow";
            }
            String errorInfo = exception.substring(startIndex);

            // Matches frames such as "(MainActivity.java:42)". The surrounding parentheses are cut
            // off, giving "MainActivity.java:42". Frames showing "Unknown Source" or "Native
            // Method" do not match.
            String pattern = "\\(([a-zA-Z0-9_]+)\\.java:([0-9]+)\\)";
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(errorInfo);
            // Returns on the first match, so only the top matching frame is reported.
            while (m.find()) {
                String result = m.group();
                return result.substring(1, result.length() - 1);
            }

        } catch (Exception ex) {

        }
        return "unknow";
    }

    /**
     * Returns the information from the Throwable stack.
     *
     * @param throwable
     * @return stack trace
     * 
     */
    private String getStackTraceText(Throwable throwable) {
        ByteArrayOutputStream baos = null;
        PrintStream ps = null;
        try {
            baos = new ByteArrayOutputStream();
            ps = new PrintStream(baos);
            throwable.printStackTrace(ps);
            byte[] data = baos.toByteArray();
            // Decodes with the platform default charset, the same one the PrintStream used to
            // encode.
            return new String(data);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (ps != null)
                    ps.close();
                if (baos != null)
                    baos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returned only when printing the trace failed.
        return "";

    }

    /**
     * Save the crash information to the file
     * 
     * @param info The crash information that needs to be saved
     */
    private void saveLogToFile(String info) {
        // Without a context no log is written, but the rest of the crash handling still runs.
        if (appContext == null) {
            return;
        }
        File baseDir = StorageUtils.getSubDirectory(appContext, "/errorLog");
        File logFile = new File(baseDir, System.currentTimeMillis() + ".log");
        try {
            // A file with the same name is deleted first. writeStringToFile then creates it again
            // through FileOutputStream.
            if (logFile.exists()) {
                logFile.delete();
            } else {
                logFile.getParentFile().mkdirs();
                logFile.createNewFile();
            }
            StorageUtils.writeStringToFile(logFile, info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showCrashToast() {
        new Thread() {
            public void run() {
                // A Toast needs a Looper on the thread that creates it, so this helper thread gets
                // its own instead of using the crashing thread.
                Looper.prepare();
                try {
                    String result = "crash";
                    Toast.makeText(appContext, result, Toast.LENGTH_SHORT)
                            .show();
                } catch (Exception ex) {
                }
                // Runs the toast's messages. It does not return, so the thread stays alive until
                // the process is killed.
                Looper.loop();
            }
        }.start();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            String threadId = "ThreadId:" + thread.getId();
            String threadName = "ThreadName:" + thread.getName();
            String versionName = "VersionName:"
                    + SystemInfo.getInstance().getVersionName(appContext);
            String versionCode = "VersionCode:"
                    + SystemInfo.getInstance().getVersionCode(appContext);
            String stackTraceText = getStackTraceText(ex);
            String exceptionType = "Exception Type:"
                    + extractExceptionName(stackTraceText);
            String errorLocation = "Exception Location:"
                    + extractErrorLocation(stackTraceText);
            String detail = "Detail:" + stackTraceText;
            String text = threadId + "\n" + threadName + "\n" + versionName
                    + "\n" + versionCode + "\n" + exceptionType + "\n"
                    + errorLocation + "\n" + detail;
            saveLogToFile(text);
            // The log is saved before the hook runs, so an exception thrown by onCrashed cannot
            // lose it.
            onCrashed();
            showCrashToast();
            killProcess();
        } catch (Exception e) {
        }
    }

    /**
     * Called before the process ends, on the thread that crashed.
     */
    public abstract void onCrashed();

}
