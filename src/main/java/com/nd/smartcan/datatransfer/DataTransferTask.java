/*
 * Runs one transfer on a worker thread and reports its lifecycle to the request's listener. run
 * takes the per-key lock and calls the option's IDataProcessor in order: onPreExecute,
 * processData, then onPostExecute. It posts begin, then either the result or the failure, to the
 * configuration's Handler, and in finally removes its key from the engine and unlocks. The task
 * passes itself into processData as the adapter listener, so the processor can report progress,
 * poll the stop and pause flags, and get its downloader or uploader from the option, falling back
 * to the configuration.
 */
package com.nd.smartcan.datatransfer;

import android.os.Handler;

import com.nd.smartcan.datatransfer.download.IFileDownloader;
import com.nd.smartcan.datatransfer.listener.IDataProcessListenerForAdapter;
import com.nd.smartcan.datatransfer.process.IDataProcessor;
import com.nd.smartcan.datatransfer.upload.IFileUpLoader;
import com.nd.smartcan.datatransfer.utils.L;

import java.io.File;
import java.util.concurrent.Future;
import java.util.concurrent.locks.ReentrantLock;

public class DataTransferTask implements Runnable, IDataProcessListenerForAdapter
{
    private static final String TAG = "DataTransferTask";
    private static final String LOG_START_DISPLAY_IMAGE_TASK = "Start DataTransferImpl File task [%s]";
    private static final String LOG_WAITING_FOR_IMAGE_LOADED = "File already is DataTransferImpl. Waiting... [%s]";

    /**
     * Volatile because stop and pause may be called from another thread while the worker polls
     * isStop and isPause; this class only sets the flags, and whether the transfer halts is up to
     * the processor.
     */
    private volatile boolean stoped = false;
    private volatile boolean isPause = false;

    /**
     * Set only through the three-argument constructor; upFile passes its deleteFile argument here,
     * and the two-argument constructor uses false.
     */
    private boolean isDeleteAfterUpFile;

    /**
     * Stored by setFuture and returned by getFuture; nothing in this class reads it.
     */
    private Future future;
    final DataProcessInfo dataProcessInfo;
    private final String dataProcessKey;

    private final DataTransferEngine engine;

    public DataTransferTask(DataTransferEngine engine, DataProcessInfo dataProcessInfo)
    {
        this(engine,dataProcessInfo,false);
    }

    public DataTransferTask(DataTransferEngine engine, DataProcessInfo dataProcessInfo, boolean isDeleteAfterUpFile)
    {
        this.engine = engine;
        this.dataProcessInfo = dataProcessInfo;
        this.dataProcessKey = dataProcessInfo.dataProcessKey;
        this.isDeleteAfterUpFile = isDeleteAfterUpFile;
    }

    @Override
    public void run()
    {
        ReentrantLock dataProcessUpDownLock  = dataProcessInfo.dataProcessUpDownLock;
        L.d(LOG_START_DISPLAY_IMAGE_TASK, dataProcessKey);
        // isLocked is only used to log that the task is waiting; lock() then blocks until any
        // other task holding the same key's lock releases it.
        if (dataProcessUpDownLock.isLocked())
        {
            L.d(LOG_WAITING_FOR_IMAGE_LOADED, dataProcessKey);
        }
        dataProcessUpDownLock.lock();

        try
        {
            DataProcessOptions dataProcessOptions = dataProcessInfo.option;
            IDataProcessor dataProcessor = dataProcessOptions.getIDataProcessor();
            // Begin is posted before onPreExecute, and every callback goes through the same
            // Handler, so the listener sees begin, then progress, then a single result or failure,
            // in that order.
            this.onNotifyPostBegin();
            Object preData = dataProcessor.onPreExecute();
            // Passing this gives the processor onNotifyProgress, the stop and pause flags, and the
            // downloader and uploader lookups below.
            Object result = dataProcessor.processData(dataProcessInfo.remoteUrl, dataProcessInfo.localFilePath,
                    this, dataProcessOptions.getExtraObject(),
                    dataProcessOptions.getRequestPropertyHashMap(), preData);
            this.onNotifyPostExecute(dataProcessor.onPostExecute(result));
            L.e(TAG, "run:onNotifyPostExecute.");
        } catch (Exception e)
        {
            // Any Exception from the processor, including one from onPreExecute or onPostExecute,
            // becomes a posted failure; an Error skips this branch, but finally still runs.
            L.e(TAG, "run:" + e.getMessage());
            fireCancelEvent(e);
        } finally
        {
            L.d(TAG, "run: finally.");
            try
            {
                // Removal sits in finally so the key is freed even after a failure, letting a new
                // request with the same remote and local pass the duplicate check. A failing
                // removal is caught so the unlock below still runs.
                engine.removeByKey(getTaskId());
            }catch(Exception e)
            {
                L.e(TAG, "removeByKey error 不影响使用:" + e.getMessage());
            }
            // Unlocking in finally keeps tasks waiting on the same key from blocking forever.
            dataProcessUpDownLock.unlock();
        }
    }

    private void fireCancelEvent(Exception e)
    {
        onNotifyPostFail(e);
    }

    private void onNotifyPostBegin()
    {
        if (dataProcessInfo.listener == null)
        {
            return;
        }

        runTask(new Runnable()
        {
            public void run()
            {
                dataProcessInfo.listener.onNotifyBeginExecute(dataProcessInfo.remoteUrl, dataProcessInfo.localFilePath,
                        dataProcessInfo.isDownFile);
            }
        }, engine.configuration.handler);
    }

    private void onNotifyPostExecute(final Object result)
    {

        //下载上传文件结束后，如果是上传文件默认要删除上传文件
        if(isDeleteAfterUpFile)
        {
            File deleteF = new File(dataProcessInfo.localFilePath);
            if(deleteF.exists())
            {
                deleteF.delete();
            }
        }

        if (dataProcessInfo.listener == null)
        {
            return;
        }
        runTask(new Runnable()
        {
            public void run()
            {
                dataProcessInfo.listener.onNotifyPostExecute(dataProcessInfo.remoteUrl, dataProcessInfo.localFilePath,
                        dataProcessInfo.isDownFile, result);
            }
        }, engine.configuration.handler);
    }

    private void onNotifyPostFail(final Exception e)
    {
        //下载上传文件结束后，如果是上传文件默认要删除上传文件
        if(isDeleteAfterUpFile)
        {
            File deleteF = new File(dataProcessInfo.localFilePath);
            if(deleteF.exists())
            {
                deleteF.delete();
            }
        }

        if (dataProcessInfo.listener == null)
        {
            return;
        }

        runTask(new Runnable()
        {
            public void run()
            {
                dataProcessInfo.listener.onNotifyPostFail(dataProcessInfo.remoteUrl, dataProcessInfo.localFilePath,
                        dataProcessInfo.isDownFile, e);
            }
        }, engine.configuration.handler);
    }

    @Override
    public void onNotifyProgress(final long current, final long total)
    {
        // The processor calls this from the worker thread; each update becomes a separate post to
        // the Handler.
        if (dataProcessInfo.listener == null)
        {
            return;
        }
        runTask(new Runnable()
        {
            public void run()
            {
                dataProcessInfo.listener.onNotifyProgress(dataProcessInfo.remoteUrl, dataProcessInfo.localFilePath,
                        dataProcessInfo.isDownFile, current, total);
            }
        }, engine.configuration.handler);
    }

    static void runTask(Runnable r, Handler handler)
    {
        // Handler.post queues the runnable on the thread of the handler's Looper, so listener
        // callbacks never run on the worker thread; engine.configuration.handler must be non-null.
        handler.post(r);
    }

    public String getTaskId()
    {
        return dataProcessKey;
    }

    public void stop()
    {
        stoped = true;
    }

    @Override
    public boolean isStop()
    {
        return stoped;
    }

    public void pause()
    {
        isPause = true;
    }

    /**
     * Clears both flags so the same task object can be driven again after a stop or pause.
     */
    void resetStatus()
    {
        stoped = false;
        isPause = false;
    }

    @Override
    public boolean isPause()
    {
        return isPause;
    }

    @Override
    public IFileDownloader getDecodeFile()
    {
        // The option's downloader takes precedence, and the configuration's is the fallback; the
        // result is null only if both are null.
        IFileDownloader mIFileDownloader = null;
        DataProcessOptions dataProcessOptions = dataProcessInfo.option;
        if (dataProcessOptions != null)
        {
            mIFileDownloader = dataProcessOptions.getIFileDownloader();
        }
        if (mIFileDownloader == null)
        {
            mIFileDownloader = engine.configuration.mIFileDownloader;
        }
        return mIFileDownloader;
    }

    @Override
    public IFileUpLoader getEnCodeFile()
    {
        // Chosen the same way as the downloader: the option's uploader first, then the
        // configuration's.
        IFileUpLoader mIFileUpLoader = null;
        DataProcessOptions dataProcessOptions = dataProcessInfo.option;
        if (dataProcessOptions != null)
        {
            mIFileUpLoader = dataProcessOptions.getIFileUpLoader();
        }
        if (mIFileUpLoader == null)
        {
            mIFileUpLoader = engine.configuration.mIFileUpLoader;
        }
        return mIFileUpLoader;
    }

    void setFuture(Future future)
    {
        this.future = future;
    }

    Future getFuture()
    {
        return future;
    }


}
