/*
 * Holds static settings shared by the printer logging strategy. They are the minimum priority to
 * record, whether lines are echoed to the console, and the writer thread registered by
 * PrinterLoggerStrategyImp's constructor. destroy and refreshBuffer act on that thread and return
 * false when none is registered.
 */
package com.nd.smartcan.commons.util.logger.asynLog;

import android.util.Log;

import com.nd.smartcan.commons.util.looperThread.AsyCycleThread;

public final class PrinterLogHelper {

    private PrinterLogHelper() {
    }

    /**
     * The default threshold is Log.INFO (4), so debug and verbose lines are dropped until it is
     * lowered.
     */
    private static int mLevel = Log.INFO;
    private static boolean mShouldConsoleOutput = false;
    private static AsyCycleThread mAsyCycleThread = null;

    public static boolean destroy() {
        if (mAsyCycleThread != null) {
            // refreshBuffer runs before destroy, and clearing the reference makes later calls
            // return false until another thread is registered.
            mAsyCycleThread.refreshBuffer();
            mAsyCycleThread.destroy();
            mAsyCycleThread = null;
            return true;
        }
        return false;
    }

    public static boolean refreshBuffer() {
        if (mAsyCycleThread != null) {
            mAsyCycleThread.refreshBuffer();
            return true;
        }
        return false;
    }

    public static boolean shouldPrinter(int level) {
        return level >= mLevel;
    }

    public static boolean shouldConsoleOutput() {
        return mShouldConsoleOutput;
    }

    static void setAsyCycleThread(AsyCycleThread asyCycleThread) {

        mAsyCycleThread = asyCycleThread;
    }

    /**
     * @param level All：0，Trace：2，Debug：3，Verbose:2，Info:4，Warn:5，Error:6,Fatal:7
     * @description 设置输出日志级别
     */
    public static void setLogLevel(int level) {
        // Negative levels are ignored and keep the previous threshold.
        if (level >= 0) {
            mLevel = level;
        }
    }

    /**
     * @param flag true 控制台可以输出，false反之
     */
    public static void setShouldConsoleOutput(boolean flag) {
        mShouldConsoleOutput = flag;
    }

    /**
     * 按级别名称设置输出日志级别
     *
     * @param logLevel 级别名称
     */
    public static void setLogLevel(String logLevel){
        // Names match exactly and case-sensitively. Unknown names select 0, letting every priority
        // through, while "OFF" uses Integer.MAX_VALUE so none passes. A null name throws
        // NullPointerException.
        switch (logLevel){
            case "ALL": setLogLevel(0);
                break;
            case "VERBOSE": setLogLevel(Log.VERBOSE);
                break;
            case "TRACE": setLogLevel(Log.VERBOSE);
                break;
            case "DEBUG": setLogLevel(Log.DEBUG);
                break;
            case "INFO": setLogLevel(Log.INFO);
                break;
            case "WARN": setLogLevel(Log.WARN);
                break;
            case "ERROR": setLogLevel(Log.ERROR);
                break;
            case "FATAL": setLogLevel(Log.ASSERT);
                break;
            case "ASSERT": setLogLevel(Log.ASSERT);
                break;
            case "OFF": setLogLevel(Integer.MAX_VALUE);
                break;
            default:setLogLevel(0);
                break;
        }
    }
}
