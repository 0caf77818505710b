/*
 * Message codes, buffer and file-rotation defaults, and names for the asynchronous looper thread
 * that stores logs. The buffer default is 8192 and each of the five files is 1048576, which gives
 * 5242880 in total.
 */
package com.nd.smartcan.commons.util.looperThread;

/**
 * 异步循环线程常量
 */
public final class AsyCycleConstant {

    private AsyCycleConstant() {
    }

    /** 有新数据入队 */
    public static final int MESSAGE_HAVE_LOG = 1;
    /** 刷新缓冲区，立即存储 */
    public static final int MESSAGE_REFRESH_BUFFER = 2;

    /** 默认缓冲大小 */
    public static final int DEFAULT_CACHE_SIZE = 8 * 1024;
    /** 默认循环文件个数 */
    public static final int DEFAULT_STORAGE_NUMBER = 5;
    /** 默认单个文件大小 */
    public static final int DEFAULT_STORAGE_SIZE = 1024 * 1024;

    /**
     * The default base name for log files, and the name given to the printing thread.
     */
    public static final String NAME_DEFAULT_LOG_FILE = "maf_log";
    public static final String NAME_LOG_PRINT_THREAD = "maf_log_print_thread";
}
