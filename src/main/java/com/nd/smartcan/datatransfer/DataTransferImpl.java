/*
 * Keeps one shared instance that checks each download or upload request and hands it to a
 * DataTransferEngine. init must run first: it stores the configuration and builds the engine once,
 * and destroy clears both so init can run again. downFile and upFile check the configuration,
 * storage and network in that order, then build a key from the remote path, local path and
 * direction. If the engine already holds that key, the request fails as a duplicate; otherwise it
 * is wrapped in a DataProcessInfo and a DataTransferTask and submitted. The class also holds
 * optional hooks set by callers: a network exception builder used when the network is down, and a
 * thread pool that DefaultConfigurationFactory.createExecutor reads from this instance.
 */
package com.nd.smartcan.datatransfer;

import android.text.TextUtils;

import com.nd.smartcan.commons.util.system.BootStorageUtil;
import com.nd.smartcan.datatransfer.SelfException.DuplicateTaskException;
import com.nd.smartcan.datatransfer.assist.keying.DefaultKeyGenerator;
import com.nd.smartcan.datatransfer.listener.IDataProcessListener;
import com.nd.smartcan.datatransfer.outerInterface.IEventUtil;
import com.nd.smartcan.datatransfer.outerInterface.ILogger;
import com.nd.smartcan.datatransfer.outerInterface.INetworkException;
import com.nd.smartcan.datatransfer.outerInterface.IThreadPoolExecutor;
import com.nd.smartcan.datatransfer.utils.EvnUtils;
import com.nd.smartcan.datatransfer.utils.L;

public class DataTransferImpl
{
    private static final String TAG = "DataTransferImpl";
    public static final String ERROR_NOT_INIT = "DataTransferImpl must be init with configuration before using";
    public static final String ERROR_CAN_NOT_WRITE_SDCARD = "DataTransferImpl find  can not wirte or read sdcard";
    public static final String ERROR_NOT_NETWORK = "DataTransferImpl can't find net work";

    public static final String ERROR_INIT_CONFIG_WITH_NULL = "DataTransferManager configuration can not be initialized with null";
    public static final String ERROR_DOWN_PARAM_WITH_NULL = "DataTransferManager downFile param is null";
    public static final String ERROR_DOWN_IDATAPROCESSOR_WITH_NULL = "DataProcessOptions  IDataProcessor is null";
    public static final String ERROR_DOWN_HANDLER_WITH_NULL = "DataProcessOptions  Handler is null";
    public static final String WARNING_RE_INIT_CONFIG = "Try to initialize DataTransferManager which had already been initialized before. "
		+ "To re-init DataTransferManager with new configuration call DataTransferManager.destroy() at first.";
    public static final String LOG_INIT_CONFIG = "Initialize DataTransferManager with configuration";
    public static final String LOG_DESTROY = "Destroy DataTransferImpl";

	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully built object to
	 * threads that skip the lock.
	 */
	private static volatile DataTransferImpl instance;

    /**
     * When set, downFile and upFile use it to build the exception they pass to onNotifyPostFail
     * when there is no network; when null they pass a plain Exception.
     */
    private INetworkException mNetworkException;
    /**
     * DefaultConfigurationFactory.createExecutor reads this, so it only takes effect if set before
     * that executor is created.
     */
    private IThreadPoolExecutor mThreadPoolExecutor;

    private IEventUtil mEventUtil;
    private ILogger mLogger;

	/** {@link DataTransferConfiguration} */
	private DataTransferConfiguration configuration;
	/**
	 * Volatile because destroy can set it to null from another thread; most callers copy it into a
	 * local first, so a null check and the use that follows see the same value.
	 */
	private volatile DataTransferEngine engine;

	/**
	 * Protected rather than private; callers normally go through getInstance.
	 */
	protected DataTransferImpl()
	{
	}

    /**
     * Throws if init was never called or destroy has cleared the configuration; every public
     * transfer and stop-by-id path calls this first.
     */
    private void checkConfiguration()
    {
        if (configuration == null)
        {
            throw new IllegalStateException(ERROR_NOT_INIT);
        }
    }

    /**
     * 检查外存是否可读写，网络是否可用
     */
    private boolean checkEvn()
    {
        // A storage problem throws, but only when boot storage is not in use. A missing network
        // only returns false, so callers can report it through the listener instead. This method
        // reads configuration.context, so checkConfiguration must run before it.
        if(!BootStorageUtil.isUseBootStorage() && !EvnUtils.isSdCanWrite())
        {
            throw new IllegalStateException(ERROR_CAN_NOT_WRITE_SDCARD);
        }

        if(!EvnUtils.isNetworkAvailable(configuration.context))
        {
            L.w(TAG, ERROR_NOT_NETWORK);
            return false;
        }

        return true;
    }

	/**
	 * The unlocked first check keeps the common path lock-free; the second check inside the lock
	 * stops two racing threads from each creating an instance.
	 */
	public static DataTransferImpl getInstance()
	{
		if (instance == null)
		{
			synchronized (DataTransferImpl.class)
			{
				if (instance == null)
				{
					instance = new DataTransferImpl();
				}
			}
		}

		return instance;
	}

	/**
	 * Sets configuration for DataTransferManager
	 *
	 * @param configuration
	 *            {@linkplain DataTransferConfiguration
	 *            Configuration} for DataTransferManager
	 * @throws IllegalArgumentException
	 *             if <b>configuration</b> parameter is null
	 */
	public synchronized void init(DataTransferConfiguration configuration)
	{
		if (configuration == null)
		{
			throw new IllegalArgumentException(ERROR_INIT_CONFIG_WITH_NULL);
		}
		// Only the first non-null configuration takes effect; later calls only warn until destroy
		// sets the configuration back to null.
		if (this.configuration == null)
		{
			L.d(LOG_INIT_CONFIG);
			engine = new DataTransferEngine(configuration);
			this.configuration = configuration;
		}
		else
		{
			L.w(WARNING_RE_INIT_CONFIG);
		}
	}

	/**
	 * Returns <b>true</b> - if DataTransferManager is initialized {
	 * {@linkplain #init(DataTransferConfiguration) init(...)} method}
	 */
	public boolean isInited()
	{
		return configuration != null;
	}

    /**
     * 停止当前下载或上传服务外，不进行重新初始化
     */
    public void stop()
    {
        // Copied into a local so that a concurrent destroy cannot null the field between the check
        // and the call.
        DataTransferEngine engine = this.engine;
        if(engine != null)
        {
            engine.stop();
        }
    }

    /**
     * 停止当前下载或上传服务的等外，销毁初始化过程.
     * 如果还需要使用必须重新初始化，已经存在的Task也不可获取了。
     */
    public void destroy()
    {
        // Not synchronized with init. It stops the current engine, then drops the engine and
        // configuration, so checkConfiguration fails until init runs again, and tasks held by the
        // old engine can no longer be reached through this object.
        if (configuration != null)
        {
            L.d(LOG_DESTROY);
        }

        stop();
        engine = null;
        configuration = null;
    }

    /**
     * 使用设置的网络请求，异步下载文件
     *
     * @param remote   远程地址
     * @param local    本地地址
     * @param listener 返回监听器
     */
    public String downFile(String remote, String local, IDataProcessListener listener)
    {
        // Passing a null option makes the full overload fall back to
        // DataProcessOptions.createSimpleDownOption; interrupt support defaults to false.
        return downFile(remote, local, listener,
                null,false);
    }

    /**
     * 使用设置的网络请求，异步下载文件
     *
     * @param remote   远程地址
     * @param local    本地地址
     * @param listener 返回监听器
     */
    public String downFile(String remote, String local, IDataProcessListener listener,boolean isSupportInterrupt)
    {
        return downFile(remote, local, listener,
                null,isSupportInterrupt);
    }
    /**
     * 使用设置的网络请求，异步下载文件
     *
     * @param remote   远程地址
     * @param local    本地地址
     * @param listener 返回监听器
     * @param option   自定义Option
     */
    public String downFile(String remote, String local, IDataProcessListener listener,
                                 DataProcessOptions option)
    {
       return downFile(remote, local, listener,
			option,false);
    }

    /**
     * 使用设置的网络请求，异步下载文件,这里不提供上传优先级功能
     *
     * @param remote   远程地址
     * @param local    本地地址
     * @param listener 返回监听器
     * @param option   自定义Option
     * @param isSupportInterrupt  是否记录 future 以支持中断
     */
    public String downFile(String remote, String local, IDataProcessListener listener,
                                 DataProcessOptions option,boolean isSupportInterrupt)
    {
        // Checks run in a fixed order: configuration, then environment, then arguments. With no
        // network, even an empty remote returns "" and fires onNotifyPostFail instead of throwing
        // IllegalArgumentException.
        checkConfiguration();
        if(!checkEvn())
        {
            if(listener != null)
            {
                if(getNetworkException() != null)
                {
                    // The true flag marks the failure as a download; upFile passes false at the
                    // same point.
                    listener.onNotifyPostFail(remote,local,true,getNetworkException().getException(ERROR_NOT_NETWORK));
                }
                else
                {
                    listener.onNotifyPostFail(remote,local,true,new Exception(ERROR_NOT_NETWORK));
                }
            }
            // The empty id this returns is rejected by stop and forceStopTask, and isTaskExist
            // reports false for it.
            return "";
        }
        if (TextUtils.isEmpty(remote) || TextUtils.isEmpty(local))
        {
            throw new IllegalArgumentException(ERROR_DOWN_PARAM_WITH_NULL);
        }
        // A caller-supplied option must carry its own processor; only a null option gets the
        // simple default download option.
        if ((option != null) && (option.getIDataProcessor() == null))
        {
            throw new IllegalArgumentException(ERROR_DOWN_IDATAPROCESSOR_WITH_NULL);
        }
        DataProcessOptions realOption;
        if (option == null)
        {
            realOption = DataProcessOptions.createSimpleDownOption();
        }
        else
        {
            realOption = option;
        }
        // The key comes from remote, local and the direction flag true. It becomes the task id,
        // and it is the value checked for duplicates and used to pick the per-key lock.
        String dataProcessKey = new DefaultKeyGenerator().generate(remote, local, true);
        DataTransferEngine engine = this.engine;
        // Read again after argument validation because destroy may have run since
        // checkConfiguration passed.
        if (engine == null)
        {
            throw new IllegalStateException(ERROR_NOT_INIT);
        }

        //如果是同一个Task，自动执行onNotifyPostFail方法返回错误。
        if(engine.haveExist(dataProcessKey))
        {
            //将当前key对应的action状态去除掉
            engine.resetStatus(dataProcessKey);
            // For a duplicate, the existing task's status is reset through the engine, the new
            // request fails with DuplicateTaskException, and the existing key is returned so the
            // caller can still query or stop the running task.
            L.w(TAG,"已经有相同的下载任务还没有执行结束，请不要重复执行相同的任务");
            if(listener != null)
            {
                listener.onNotifyPostFail(remote,local,true,new DuplicateTaskException("已经有相同的下载任务还没有执行结束，请不要重复执行相同的任务"));
            }
            return dataProcessKey;
        }

        // The lock comes from the engine and is keyed by dataProcessKey; DataTransferTask.run
        // holds it for the whole transfer, so tasks with the same key run one after another.
        DataProcessInfo dataProcessInfo = new DataProcessInfo(remote, local, listener, realOption, true,
                engine.getLockForUri(dataProcessKey),dataProcessKey);
        DataTransferTask transferTask = new DataTransferTask(engine, dataProcessInfo);
        // isSupportInterrupt tells the engine whether to keep the task's future so the task can
        // later be interrupted.
        engine.submit(transferTask,isSupportInterrupt);
        // getTaskId returns dataProcessKey, so the success path and the duplicate path both give
        // the caller the same kind of id.
        return transferTask.getTaskId();
    }

    public String upFile(String remote, String local, IDataProcessListener listener,
                               DataProcessOptions option, boolean deleteFile)
    {
        // Defaults isSupportInterrupt to false.
        return upFile(remote, local, listener,
				option, deleteFile,false);
    }

    public String upFile(String remote, String local, IDataProcessListener listener,
                               DataProcessOptions option, boolean deleteFile,boolean isSupportInterrupt)
    {
        // Follows the same order as downFile, but with the direction flag false. There is no
        // default option, and remote and local are not checked for emptiness here.
        checkConfiguration();
        if(!checkEvn())
        {
            if(listener != null)
            {
                if(getNetworkException() != null)
                {
                    listener.onNotifyPostFail(remote,local,false,getNetworkException().getException(ERROR_NOT_NETWORK));
                }
                else
                {
                    listener.onNotifyPostFail(remote,local,false,new Exception(ERROR_NOT_NETWORK));
                }
            }
            return "";
        }
        // An upload must supply an option with a processor, because no default upload option
        // exists; this throws IllegalArgumentException otherwise.
        if ((option == null) || (option.getIDataProcessor() == null))
        {
            throw new IllegalArgumentException("上传文件，一定需要自定义option,并且上传处理句柄不能为空");
        }

        // The false flag keeps the upload key apart from the download key built for the same pair.
        String dataProcessKey = new DefaultKeyGenerator().generate(remote, local, false);
        DataTransferEngine engine = this.engine;
        if (engine == null)
        {
            throw new IllegalStateException(ERROR_NOT_INIT);
        }

        //如果是同一个Task，自动执行onNotifyPostFail方法返回错误。
        if(engine.haveExist(dataProcessKey))
        {
            //将当前key对应的action状态去除掉
            engine.resetStatus(dataProcessKey);
            L.w(TAG,"已经有相同的上传任务还没有执行结束，请不要重复执行相同的任务");
            if(listener != null)
            {
                listener.onNotifyPostFail(remote,local,false,new DuplicateTaskException("已经有相同的上传任务还没有执行结束，请不要重复执行相同的任务"));
            }
            return dataProcessKey;
        }

        DataProcessInfo dataProcessInfo = new DataProcessInfo(remote, local, listener, option, false,
                engine.getLockForUri(dataProcessKey),dataProcessKey);
        // deleteFile makes the task delete the local file after the processor finishes, whether it
        // succeeds or fails.
        DataTransferTask transferTask = new DataTransferTask(engine, dataProcessInfo,deleteFile);
        engine.submit(transferTask,isSupportInterrupt);
        return transferTask.getTaskId();
    }

    /**
     * 根据任务Id停止
     * @param taskId 任务ID
     */
    public boolean stop(String taskId)
    {
        // Defaults to firing the listener callback when the task stops.
        return stop(taskId,true);
    }

    /**
     * 根据任务Id停止
     * @param taskId 任务ID
     * @param isNeedCallBack 是否需要返回结果
     */
    public boolean stop(String taskId,boolean isNeedCallBack)
    {
        // The empty check comes before checkConfiguration, so an empty id returns false even when
        // the manager is not initialized.
        if(TextUtils.isEmpty(taskId))
        {
            L.w(TAG,"want stop task find taskId is null or empty");
            return false;
        }
        checkConfiguration();
        // Reads the engine field directly, without the local copy used elsewhere.
        return engine.stopTask(taskId,isNeedCallBack);
    }

    /**
     * 强制停止，是否返回结果由参数指定
     * @return 全部停止返回true,否则返回false
     */
    public boolean forceStopTask(String taskId,boolean isNeedCallBack)
    {
        // Same order as stop: an empty id returns false before the configuration is checked, and
        // the result comes from the engine's forceStopTask.
        if(TextUtils.isEmpty(taskId))
        {
            L.w(TAG," forceStopTask want stop task find taskId is null or empty");
            return false;
        }
        checkConfiguration();
        return engine.forceStopTask(taskId,isNeedCallBack);
    }

    /**
     * 主要用于判断任务Key在任务池中是否存在
     * @param taskId 任务的唯一ID
     * @return 是否存在
     */
    public boolean isTaskExist(String taskId)
    {
        // The configuration is checked first here, so an uninitialized manager throws even for an
        // empty id. A whitespace-only id counts as absent.
        checkConfiguration();
        if(taskId == null || taskId.trim().length() == 0)
        {
            return false;
        }
        DataTransferEngine engine = this.engine;
        if(engine != null)
        {
            return engine.haveExist(taskId);
        }
        return false;
    }

    /**
     * 同步函数，同一时刻只允许一个任务执行
     */
	public String downFileSyn(String remote, String local, IDataProcessListener listener,
										   DataProcessOptions option, boolean isSupportInterrupt)
	{
		// Locks the class object, the same monitor getInstance uses. This serializes only the
		// checks and submission among the ...Syn methods; the plain downFile and upFile overloads
		// do not take this lock.
		synchronized (DataTransferImpl.class)
		{
			return downFile(remote,local, listener,
					option, isSupportInterrupt);
		}
	}

    /**
     * 同步函数，同一时刻只允许一个任务执行
     */
	public String downFileSyn(String remote, String local, IDataProcessListener listener,
                               DataProcessOptions option)
	{
		// Same class lock as the other ...Syn methods, delegating to the overload without the
		// interrupt flag.
		synchronized (DataTransferImpl.class)
		{
			return downFile(remote,local, listener,
					option );
		}
	}

    /**
     * 同步函数，同一时刻只允许一个线程执行
     */
	public String upFileSyn(String remote, String local, IDataProcessListener listener,
										   DataProcessOptions option, boolean deleteFile)
	{
		// Takes the class lock around the upFile overload whose isSupportInterrupt defaults to
		// false.
		synchronized (DataTransferImpl.class)
		{
			return upFile(remote,local, listener,
					option, deleteFile);
		}
	}

    /**
     * 同步函数，同一时刻只允许一个线程执行
     */
	public String upFileSyn(String remote, String local, IDataProcessListener listener,
										   DataProcessOptions option, boolean deleteFile,
										   boolean isSupportInterrupt)
	{
		// Same as above, but passes the caller's isSupportInterrupt through.
		synchronized (DataTransferImpl.class)
		{
			return upFile(remote,local, listener,
					option, deleteFile, isSupportInterrupt);
		}
	}

    public INetworkException getNetworkException()
    {
        return mNetworkException;
    }

    public void setNetworkException(INetworkException networkException)
    {
        this.mNetworkException = networkException;
    }

    public IThreadPoolExecutor getThreadPoolExecutor()
    {
        return mThreadPoolExecutor;
    }

    public void setThreadPoolExecutor(IThreadPoolExecutor threadPoolExecutor)
    {
        this.mThreadPoolExecutor = threadPoolExecutor;
    }

    public IEventUtil getEventUtil()
    {
        return mEventUtil;
    }

    public void setEventUtil(IEventUtil eventUtil)
    {
        this.mEventUtil = eventUtil;
    }

    public ILogger getLogger()
    {
        return mLogger;
    }

    public void setLogger(ILogger logger)
    {
        this.mLogger = logger;
    }
}
