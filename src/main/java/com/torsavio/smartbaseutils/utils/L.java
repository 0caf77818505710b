/*
 * Single-instance logger over android.util.Log. makeCategory sets a module prefix that the next
 * getTag call joins to the tag as "module | tag" and then resets, so a category applies to one log
 * call only. logd writes only in debug mode. logw and the public loges overloads always write,
 * with a null message replaced by a fixed note.
 */
package com.torsavio.smartbaseutils.utils;

import android.util.Log;

/**
 * 项目日志管理，同时发布release或是debug模式
 * 简单封装的logUtils
 */

public enum L {

    instance;

    /**
     * Read and then reset by every getTag call, so it is shared state between makeCategory and the
     * next log call.
     */
    private String MODULE_NAME = "";

    private boolean isDebug = false;

    /**
     * Example: after makeCategory("Net"), getTag("Http") gives "Net | Http". A null tag gives the
     * module text alone.
     */
    public String getTag(final String tag) {
        String newTag;
        if (tag != null) {
            newTag = MODULE_NAME + " | " + tag;
        } else {
            newTag = MODULE_NAME;
        }
        MODULE_NAME = "";
        return newTag;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public void logd(String tag, String info) {
        // The tag is built before the debug check, so a pending category is used up even when
        // nothing is logged.
        String newTag = getTag(tag);
        if (isDebug) {
            Log.d(newTag, info != null ? info : "info is null");
        }
    }

    /**
     * Logs the throwable's stack trace as an error, after the given message.
     * @param tag tag
     * @param stack message placed before the stack trace
     */
    public void loges(String tag, String stack, Throwable throwable) {
        // A null throwable, or one with an empty stack trace, logs nothing.
        if (throwable == null) {
            return;
        }
        StringBuffer errorInfo = new StringBuffer();
        StackTraceElement[] stackTraceElement = throwable.getStackTrace();

        if (stackTraceElement != null && stackTraceElement.length != 0) {
            for (StackTraceElement stackInfo : stackTraceElement) {
                if (stackInfo != null) {
                    errorInfo.append(stackInfo.toString());
                    errorInfo.append("\n");
                }
            }
            // Frames are joined one per line after the message. Null frames are skipped, and the
            // String overload always prints the result.
            loges(tag, stack + " : " + errorInfo.toString());
        }
    }

    public void loges(String tag, Throwable throwable) {
        this.loges(tag, "", throwable);
    }

    /**
     * Logs when isPrint is true, or otherwise only in debug mode; both paths write the same error
     * entry.
     */
    private void loges(String tag, String info, boolean isPrint) {
        if (isPrint) {
            Log.e(getTag(tag), info != null ? info : "info is null");
        } else if (isDebug) {
            Log.e(getTag(tag), info != null ? info : "info is null");
        }
    }

    public void loges(String tag, String info) {
        this.loges(tag, info, true);
    }

    public void logw(String tag, String info) {
        Log.w(getTag(tag), info != null ? info : "info is null");
    }

    /**
     * Always sets and returns the one instance, which allows calls like
     * makeCategory("Net").logd(...).
     */
    public L makeCategory(String category) {
        instance.MODULE_NAME = category;
        return instance;
    }

    public void setDebug(boolean debug) {
        this.isDebug = debug;
    }
}
