/*
 * Sends log calls to a background writer thread. Each level method maps to its android.util.Log
 * priority and goes through write. write drops lines below PrinterLogHelper's threshold,
 * optionally echoes them to logcat, then formats and queues them. When installed through
 * Logger.setStrategy, it receives content with null already replaced by an empty string.
 */
package com.nd.smartcan.commons.util.logger.asynLog;

import android.content.Context;
import android.util.Log;

import com.nd.smartcan.commons.util.logger.ILoggerStrategy;
import com.nd.smartcan.commons.util.looperThread.AsyCycleConstant;
import com.nd.smartcan.commons.util.looperThread.AsyCycleThread;
import com.nd.smartcan.commons.util.looperThread.AsyCycleThreadConfig;

public final class PrinterLoggerStrategyImp implements ILoggerStrategy {

    private String mPackageName;
    private AsyCycleThread mAsyCycleThread = null;

    public PrinterLoggerStrategyImp(Context context, String logPath) throws IllegalArgumentException {

        AsyCycleThreadConfig.Builder builder = new AsyCycleThreadConfig.Builder(context);
        AsyCycleThreadConfig config = builder.cacheSize(20 * 1024) //缓存大小
                .storagePath(logPath) //存储路径
                .singleStorageNumber(10) //单个文件个数
                .singleStorageSize(1024 * 1024 * 2) //单个文件大小 2M
                .pendingPost(new LogBuffer()) //队列
                .pendingPostBuff(new LogBuffer())     //交换队列
                .dataSave(new LogSaveImp()) //文件存储接口
                .storageName(AsyCycleConstant.NAME_DEFAULT_LOG_FILE) //文件名字
                .threadName(AsyCycleConstant.NAME_LOG_PRINT_THREAD) //线程名字
                .build();
        mPackageName = context.getPackageName();

        mAsyCycleThread = new AsyCycleThread(config);
        // Registering makes PrinterLogHelper's destroy and refreshBuffer act on this thread; a
        // later instance replaces the registration.
        PrinterLogHelper.setAsyCycleThread(mAsyCycleThread);
    }

    @Override
    public void d(String tag, String content) {

        write(Log.DEBUG, tag, content);
    }

    @Override
    public void e(String tag, String content) {

        write(Log.ERROR, tag, content);
    }

    @Override
    public void i(String tag, String content) {

        write(Log.INFO, tag, content);
    }

    @Override
    public void v(String tag, String content) {

        write(Log.VERBOSE, tag, content);
    }

    @Override
    public void w(String tag, String content) {

        write(Log.WARN, tag, content);
    }

    @Override
    public void write(int priority, String tag, String content) {

        if (!PrinterLogHelper.shouldPrinter(priority)) {
            return;
        }
        if (PrinterLogHelper.shouldConsoleOutput()) {
            Log.println(priority, tag, content);
        }
        if (mAsyCycleThread != null) {
            // Priority must be 2..7 for getFormatLog's level letter, and the package name fills
            // the line's process field.
            String msg = LogUtil.getFormatLog(mPackageName, priority, tag, content);
            mAsyCycleThread.sentMessage(msg);
        }
    }
}
