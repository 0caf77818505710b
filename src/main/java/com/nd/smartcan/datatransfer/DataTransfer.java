package com.nd.smartcan.datatransfer;

import android.content.Context;

import com.nd.android.smartcan.datacollection.EventUtil;
import com.nd.android.smartcan.network.exception.NetworkException;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.datatransfer.download.BaseFileDownLoaderByMaf;
import com.nd.smartcan.datatransfer.listener.IDataProcessListener;
import com.nd.smartcan.datatransfer.outerInterface.IEventUtil;
import com.nd.smartcan.datatransfer.outerInterface.ILogger;
import com.nd.smartcan.datatransfer.outerInterface.INetworkException;
import com.nd.smartcan.datatransfer.outerInterface.IThreadPoolExecutor;
import com.nd.smartcan.thread.MAFThreadPoolExecutor;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 *  DataTransferManager
 * 用于操作下载函数
 */
@SuppressWarnings(value = {"UnusedDeclaration"})
public class DataTransfer {
    
    public static final String            ERROR_CAN_NOT_WRITE_SDCARD           = "DataTransferImpl find  can not wirte or read sdcard";
    public static final String            ERROR_DOWN_HANDLER_WITH_NULL         = "DataProcessOptions  Handler is null";
    public static final String            ERROR_DOWN_IDATAPROCESSOR_WITH_NULL  = "DataProcessOptions  IDataProcessor is null";
    public static final String            ERROR_DOWN_PARAM_WITH_NULL           = "DataTransferManager downFile param is null";
    public static final String            ERROR_INIT_CONFIG_WITH_NULL          = "DataTransferManager configuration can not be initialized with null";
    public static final String            ERROR_NOT_INIT                       = "DataTransferImpl must be init with configuration before using";
    public static final String            ERROR_NOT_NETWORK                    = "DataTransferImpl can't find net work";
    public static final String            LOG_DESTROY                          = "Destroy DataTransferImpl";
    public static final String            LOG_INIT_CONFIG                      = "Initialize DataTransferManager with configuration";
    public static final String            WARNING_RE_INIT_CONFIG               = "Try to initialize DataTransferManager which had already been initialized before. To re-init DataTransferManager with new configuration call DataTransferManager.destroy() at first.";
    private volatile static DataTransfer instance;

    /** Returns singleton class instance */
    public static DataTransfer getInstance() {
        // Double-checked creation. The field is volatile so a thread that skips the lock never
        // sees a partly built instance.
        if (instance == null) {
            synchronized (DataTransfer.class) {
                if (instance == null) {
                    instance = new DataTransfer();
                }
            }
        }
        return instance;
    }

    // getInstance only ever creates a plain DataTransfer; a subclass instance is never stored in
    // the singleton field.
    protected DataTransfer() {
    }

    /**
     * 销毁 DataTransfer 实例
     */
    public void destroy() {
        DataTransferImpl.getInstance().destroy();
    }

    /**
     * 异步下载文件
     *
     * @param url                   下载url
     * @param filePath              保存文件路径
     * @param iDataProcessListener  callback 接口
     * @return                      返回任务
     */
    public String downFile(String url, String filePath, IDataProcessListener iDataProcessListener) {
        // No options and interrupt support off.
        return  downFile(url, filePath, iDataProcessListener, null,false);
    }
    /**
     * 异步下载文件
     *
     * @param url                  下载url
     * @param filePath             保存文件路径
     * @param iDataProcessListener 自定义下载进度、状态处理函数
     * @param isSupportInterrupt   是否支持中断，作用是系统内部
     * @return 返回任务
     */
    public String downFile(String url, String filePath, IDataProcessListener iDataProcessListener, boolean isSupportInterrupt) {
        // No options; only the interrupt flag is passed on.
        return  downFile(url, filePath, iDataProcessListener, null,isSupportInterrupt);
    }

    /**
     * 同步下载文件 简化版
     *
     * @param url                       下载url
     * @param filePath                  保存文件路径
     * @param iDataProcessListener      自定义下载进度、状态处理函数
     * @param iDataTransferOptions      自定义 数据处理 函数
     * @return                          返回任务
     */
    public  String downFileSyn(String url, String filePath, IDataProcessListener iDataProcessListener, DataProcessOptions iDataTransferOptions) {
        // Uses the DataTransfer.class lock, the same one getInstance uses. It is held only for the
        // length of the downFile call, so concurrent Syn calls submit one after another. Work
        // still running after the call returns is not covered by the lock.
        synchronized (DataTransfer.class) {
        return downFile(url, filePath, iDataProcessListener, iDataTransferOptions);
        }
    }

    /**
     * 同步下载文件
     *
     * @param url                       下载url
     * @param filePath                  保存文件路径
     * @param iDataProcessListener      自定义下载进度、状态处理函数
     * @param iDataTransferOptions      自定义 数据处理 函数
     * @param isSupportInterrupt        是否支持中断，作用是系统内部
     * @return                          返回任务
     */
    public  String downFileSyn(String url, String filePath, IDataProcessListener iDataProcessListener, DataProcessOptions iDataTransferOptions, boolean isSupportInterrupt) {
        // Same locking as the four-argument version, with the interrupt flag passed through.
        synchronized (DataTransfer.class) {
        return downFile(url, filePath, iDataProcessListener, iDataTransferOptions, isSupportInterrupt);
        }
    }

    /**
     * 强行停止任务
     * @param taskID        任务ID
     * @param interruptRun  是否停止任务，如果是 false 就是暂停任务
     * @return              是否成功
     */
    public boolean forceStop(String taskID, boolean interruptRun) {
        return DataTransferImpl.getInstance().forceStopTask(taskID, interruptRun);
    }

    /**
     * 初始化，不改变 DataTransferConfiguration 配置
     * @param configuration  DataTransferConfiguration
     */
    public synchronized void init(DataTransferConfiguration configuration) {
        // The event, logger, thread pool and network exception adapters are installed before
        // DataTransferImpl.init runs, so they are in place for it. Every call to init replaces
        // them with new instances.
        DataTransferImpl.getInstance().setEventUtil(new IEventUtil() {
            @Override
            public void e(Context context, final String eventID, final String namespace, final Map<String, Object> extraInfoMap) {
                    EventUtil.e(context, eventID, namespace, extraInfoMap);
             }

        });
        DataTransferImpl.getInstance().setLogger(new ILogger() {
            @Override
            public void e(String tag, String msg) {
                Logger.e(tag, msg);
            }

            @Override
            public void w(String tag, String msg) {
                Logger.w(tag, msg);
            }
        });
        DataTransferImpl.getInstance().setThreadPoolExecutor(new IThreadPoolExecutor() {
            @Override
            public ExecutorService getMAFOnlyThreadPool(Class clazz, int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory toolThreadFactory) {
                // Forwards every argument unchanged to the MAFThreadPoolExecutor singleton.
                return  MAFThreadPoolExecutor.instance().getMAFOnlyThreadPool(clazz, corePoolSize,
                        maximumPoolSize, keepAliveTime, unit, workQueue,
                        toolThreadFactory);
            }

        });

        DataTransferImpl.getInstance().setNetworkException(new INetworkException() {
            @Override
            public Exception getException(String message) {
                // The message argument is ignored; the result is always a NetworkException built
                // with no arguments.
                return new NetworkException();
            }
        });


        // configuration must not be null: the field read on the next line throws
        // NullPointerException after the adapters above have already been set.
        DataTransferConfiguration dataTransferConfiguration = configuration;
        if (configuration.mIFileDownloader == null) {
            // The caller's configuration is left unchanged; a copy with BaseFileDownLoaderByMaf is
            // built. The copy keeps the existing handler, so its build() does not throw off the UI
            // thread. Because the copied executor is non-null, the copy reports customExecutor as
            // true.
            dataTransferConfiguration = configuration.newBuilder().fileDownloader(new BaseFileDownLoaderByMaf()).build();
        }

        DataTransferImpl.getInstance().init(dataTransferConfiguration);
    }

    public boolean isInited() {
        return DataTransferImpl.getInstance().isInited();
    }

    /**
     * 这个方法用于判断用户提交的任务是否存在任务队列中
     * @param taskID  任务ID
     * @return        true 任务池中已存在该任务
     */
    public  boolean isTaskExist(String taskID) {
        return DataTransferImpl.getInstance().isTaskExist(taskID);
    }

    public void stop() {
        DataTransferImpl.getInstance().stop();
    }

    /**
     * 异步上传文件
     *
     * @param urlToWrite                上传url
     * @param localFilePath             待上传的本地文件路径
     * @param iDataProcessListener      自定义下载进度、状态处理函数
     * @param iDataTransferOptions      自定义 数据处理 函数
     * @param isSupportInterrupt        是否支持中断，作用是系统内部
     * @param isSupportBreakpoint       是否支持断点
     * @return                          上传结果
     */
    public  String upFile(String urlToWrite, String localFilePath, IDataProcessListener iDataProcessListener, DataProcessOptions iDataTransferOptions, boolean isSupportInterrupt, boolean isSupportBreakpoint) {
        return DataTransferImpl.getInstance().upFile(urlToWrite, localFilePath, iDataProcessListener, iDataTransferOptions, isSupportInterrupt, isSupportBreakpoint);
    }


    /**
     * 同步上传文件
     *
     * @param urlToWrite                上传url
     * @param localFilePath             待上传的本地文件路径
     * @param iDataProcessListener      自定义下载进度、状态处理函数
     * @param iDataTransferOptions      自定义 数据处理 函数
     * @param isSupportInterrupt        是否支持中断
     * @param isSupportBreakpoint       是否支持断点
     * @return                          上传结果
     */
    public  String upFileSyn( String urlToWrite,  String localFilePath, IDataProcessListener iDataProcessListener, DataProcessOptions iDataTransferOptions, boolean isSupportInterrupt, boolean isSupportBreakpoint) {
        // Same class lock as downFileSyn, so uploads and downloads submitted through Syn methods
        // are serialized against each other.
        synchronized (DataTransfer.class) {
            return upFile(urlToWrite, localFilePath, iDataProcessListener, iDataTransferOptions,isSupportInterrupt, isSupportBreakpoint);
        }
    }

    /**
     * 停止任务
     * @param taskID   任务ID
     * @return         是否成功
     */
    public boolean stop(String taskID) {
        // The one-argument form stops the task completely rather than pausing it.
        return stop(taskID, true);
    }

    /**
     * 暂停任务
     * @param taskID        任务ID
     * @param stopCompletely 是否停止任务，如果是 false 就是暂停任务
     * @return               是否成功
     */
    public  boolean stop(String taskID, boolean stopCompletely) {
        return DataTransferImpl.getInstance().stop(taskID, stopCompletely);
    }

    /**
     * 异步下载文件
     *
     * @param url                        下载url
     * @param filePath                   保存文件路径
     * @param iDataProcessListener       自定义下载进度、状态处理函数
     * @param iDataTransferOptions       自定义 数据处理 函数
     * @param isSupportInterrupt         是否支持中断，作用是系统内部
     * @return                           返回任务
     */
    public String downFile(String url, String filePath, IDataProcessListener iDataProcessListener, DataProcessOptions iDataTransferOptions, boolean isSupportInterrupt) {
        return DataTransferImpl.getInstance().downFile(url, filePath, iDataProcessListener, iDataTransferOptions, isSupportInterrupt);
    }

    /**
     * 异步上传文件
     *
     * @param urlToWrite                上传url
     * @param localFilePath             待上传的本地文件路径
     * @param iDataProcessListener      自定义下载进度、状态处理函数
     * @param iDataTransferOptions      自定义 数据处理 函数
     * @param isSupportInterrupt        是否支持中断
     * @return                          上传结果
     */
    public  String upFile(String urlToWrite, String localFilePath, IDataProcessListener iDataProcessListener, DataProcessOptions iDataTransferOptions, boolean isSupportInterrupt) {
        return DataTransferImpl.getInstance().upFile(urlToWrite, localFilePath, iDataProcessListener, iDataTransferOptions, isSupportInterrupt);
    }

    /**
     * 同步上传文件
     *
     * @param urlToWrite                上传url
     * @param localFilePath             待上传的本地文件路径
     * @param iDataProcessListener      自定义下载进度、状态处理函数
     * @param iDataTransferOptions      自定义 数据处理 函数
     * @param isSupportInterrupt        是否支持中断
     * @return                          上传结果
     */
    public  String upFileSyn( String urlToWrite,  String localFilePath, IDataProcessListener iDataProcessListener, DataProcessOptions iDataTransferOptions, boolean isSupportInterrupt) {
        synchronized (DataTransfer.class) {
            return upFile(urlToWrite, localFilePath, iDataProcessListener, iDataTransferOptions,isSupportInterrupt);
        }
    }

    /**
     * 异步下载文件
     *
     * @param urlToRead             下载url
     * @param save2FilePath         保存文件路径
     * @param iDataProcessListener  自定义下载进度、状态处理函数
     * @param iDataTransferOptions  自定义 数据处理 函数
     * @return                      返回任务
     */
    public String downFile(String urlToRead, String save2FilePath, IDataProcessListener iDataProcessListener, DataProcessOptions iDataTransferOptions) {
        // This overload leaves the interrupt flag to DataTransferImpl.
        return DataTransferImpl.getInstance().downFile(urlToRead, save2FilePath, iDataProcessListener, iDataTransferOptions);
    }
    
}
