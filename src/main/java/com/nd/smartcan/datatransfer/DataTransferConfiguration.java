/*
 * Holds the settings a DataTransferEngine runs with: downloader, uploader, task executor, pool
 * size, thread priority, queue order, callback Handler and application Context. The Builder starts
 * from defaults and accepts chained setters. build() then fills in a missing executor, downloader,
 * uploader and handler before the private constructor copies every value into final fields.
 * newBuilder() goes the other way through the package-private Builder(configuration) constructor,
 * so a built configuration can be altered and rebuilt; DataTransfer.init does this to plug in a
 * downloader. build() must run on the main thread unless a Handler has been supplied.
 */
package com.nd.smartcan.datatransfer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nd.smartcan.datatransfer.assist.QueueProcessingType;
import com.nd.smartcan.datatransfer.download.IFileDownloader;
import com.nd.smartcan.datatransfer.upload.IFileUpLoader;
import com.nd.smartcan.datatransfer.utils.L;

import java.util.concurrent.Executor;

/**
 * DataTransfer  配置类，这里用于控制 文件下载和文件处理的逻辑
 */
public final class DataTransferConfiguration {

  final  IFileDownloader mIFileDownloader;
  final  IFileUpLoader mIFileUpLoader;

  /** 任务线程池 */
  final Executor              mTaskExecutor;

  /** 线程池是否由外部传入 */
  final boolean               customExecutor;
  /**
   * Pool size, priority and queue order are only used when build() creates the default executor;
   * with a custom executor they are carried along but take no effect.
   */
  final QueueProcessingType   tasksProcessingType;
  final int                   threadPoolSize;
  final int                   threadPriority;

  final Handler               handler;   // 在UI 线程里面的handler 用于回调给 UI线程
  final Context              context;

  /**
   * Every field, including the executor and the handler, is copied into the new Builder, so the
   * rebuilt configuration keeps the same executor object and handler.
   */
  public Builder newBuilder() {
    return new Builder(this);
  }

  private DataTransferConfiguration(final Builder builder) {
    mIFileDownloader = builder.mIFileDownloader;
    mIFileUpLoader = builder.mIFileUpLoader;
    mTaskExecutor = builder.mTaskExecutor;
    customExecutor = builder.customExecutor;
    tasksProcessingType = builder.tasksProcessingType;
    threadPoolSize = builder.threadPoolSize;
    threadPriority = builder.threadPriority;
    this.context   = builder.context;
    this.handler   = builder.handler;
  }


  /**
   * DataTransferConfiguration 配置 builder.
   *
   */
  public static class Builder {

    /**
     * Logged when pool size, priority or order is set while an executor is already present,
     * because those values only shape the executor that build() would create itself.
     */
    private static final String WARNING_OVERLAP_EXECUTOR = "threadPoolSize(), threadPriority() and tasksProcessingOrder() calls can overlap taskExecutor()  calls.";

/** 默认线程池大小 */
    public static final int DEFAULT_THREAD_POOL_SIZE = 3;

/** 默认线程 优先级 */
public static final int DEFAULT_THREAD_PRIORITY = Thread.NORM_PRIORITY - 2;

/** 默认任务处理类型 */
public static final QueueProcessingType DEFAULT_TASK_PROCESSING_TYPE = QueueProcessingType.FIFO;

    /**
     * The public constructor stores context.getApplicationContext() rather than the passed
     * Context.
     */
    private Context   context;
    private Handler handler;

    private  IFileDownloader mIFileDownloader;
    private  IFileUpLoader  mIFileUpLoader;

    private Executor mTaskExecutor;
    private boolean     customExecutor     = false;
    private int         threadPoolSize     = DEFAULT_THREAD_POOL_SIZE;
    /**
     * The default is NORM_PRIORITY - 2, which is 5 - 2 = 3; values passed to threadPriority() are
     * clamped to the 1..10 range.
     */
    private int         threadPriority     = DEFAULT_THREAD_PRIORITY;
    private QueueProcessingType tasksProcessingType = DEFAULT_TASK_PROCESSING_TYPE;

    /**
     * context must be non-null, otherwise getApplicationContext() throws a NullPointerException.
     */
    public Builder(Context context) {
      this.context = context.getApplicationContext();
    }
    /**
     * 使用默认设置初始化新成员
     */
    private void initEmptyFieldsWithDefaultValues() {
      // The default executor is built from the size, priority and order set so far, so those
      // setters must be called before build() to matter.
      if (mTaskExecutor == null) {
        mTaskExecutor = DefaultConfigurationFactory.createExecutor(threadPoolSize, threadPriority, tasksProcessingType);
      } else {
        // Any executor supplied through taskExecutor() marks the configuration as custom, and
        // DataTransferEngine.stop() reads this to leave that executor running.
        customExecutor = true;
      }

      if (mIFileDownloader == null) {
        mIFileDownloader = DefaultConfigurationFactory.createIFileDownloader(context);
      }
      if (mIFileUpLoader == null) {
        mIFileUpLoader = DefaultConfigurationFactory.createIFileUpLoader(context);
      }

      // With no handler, building on a non-main thread throws IllegalArgumentException. On the
      // main thread, new Handler() binds to the main looper, so callbacks posted through it run on
      // the UI thread.
      if (handler == null && Looper.myLooper() != Looper.getMainLooper()) {
        throw new IllegalArgumentException("DataTransferConfiguration build() 必须在UI线程中执行，如果不是，需要在UI线程  new Handler() 配置进来 ");
      }
      if (handler == null && Looper.myLooper() == Looper.getMainLooper())  {
        handler = new Handler();
      }
    }

    /**
     *  这里进行配置加载
     * @return DataTransferConfiguration
     */
    public DataTransferConfiguration build() {
      initEmptyFieldsWithDefaultValues();
      return new DataTransferConfiguration(this);
    }


    /**
     * 配置文件下载器
     * @param iFileDownloader FileDownLoader 接口
     * @return                Builder
     */
    public Builder fileDownloader(IFileDownloader iFileDownloader) {
      mIFileDownloader = iFileDownloader;
      return this;
    }
    /**
     * 配置文件上传器
     * @param iFileUpLoader FileUpLoader 接口
     * @return                Builder
     */
    public Builder fileUpLoader(IFileUpLoader iFileUpLoader) {
      mIFileUpLoader = iFileUpLoader;
      return this;
    }
    /**
     * 配置 DataTransfer handler
     * @param handler  UI主线程去处理 I/O 事件
     * @return         Builder
     */
    public Builder handler(Handler handler) {
        this.handler = handler;
        return this;
    }

    /**
     * Sets custom {@linkplain java.util.concurrent.Executor Executor} for tasks of DataTransfer. <br />
     * Default value -
     * {@linkplain DefaultConfigurationFactory#createExecutor(int, int, QueueProcessingType)
     * DefaultConfigurationFactory.createExecutor(...)}
     * <p/>
     * 配置自定义文件下载的线程池
     */
    public Builder taskExecutor(Executor newExecutor) {
      // Setting an executor here makes build() skip default executor creation and set
      // customExecutor to true.
      mTaskExecutor = newExecutor;
      return this;
    }

    /**
     * 配置任务处理器：
     * 如果你执行这个方法，需要知道 QueueProcessingType 要实现的内部功能
     *
     * @param tasksProcessingType   {@linkplain QueueProcessingType queue type}
     *                              of tasks
     * @return                      {@link Builder}
     */
    public Builder tasksProcessingOrder(QueueProcessingType tasksProcessingType) {
      if (mTaskExecutor != null) {
        L.w(WARNING_OVERLAP_EXECUTOR);
      }
      this.tasksProcessingType = tasksProcessingType;
      return this;
    }

    /**
     * 配置线程池的大小：默认为 {@link #DEFAULT_THREAD_POOL_SIZE}.
     */
    public Builder threadPoolSize(int threadPoolSize) {
      if (mTaskExecutor != null) {
        L.w(WARNING_OVERLAP_EXECUTOR);
      }
      this.threadPoolSize = threadPoolSize;
      return this;
    }

    /**
     * 设置 线程池的优先级-
     * 默认为 {@link #DEFAULT_THREAD_PRIORITY}.
     */
    public Builder threadPriority(int threadPriority) {
      // Only a warning is logged when an executor exists; the new value is still stored.
      if (mTaskExecutor != null) {
        L.w(WARNING_OVERLAP_EXECUTOR);
      }
      // Clamps out-of-range input: 0 becomes MIN_PRIORITY (1), 15 becomes MAX_PRIORITY (10), and 7
      // is kept as is.
      if (threadPriority < Thread.MIN_PRIORITY) {
        this.threadPriority = Thread.MIN_PRIORITY;
      } else {
        if (threadPriority > Thread.MAX_PRIORITY) {
          this.threadPriority = Thread.MAX_PRIORITY;
        } else {
          this.threadPriority = threadPriority;
        }
      }
      return this;
    }

    /**
     * Constructor
     * DataTransferConfiguration
     */
    Builder(DataTransferConfiguration configuration) {
      // The context is already the application context, so it is copied directly. Because the
      // handler is copied too, rebuilding on a background thread does not hit the main-thread
      // check.
      context        = configuration.context;
      mIFileDownloader  = configuration.mIFileDownloader;
      mIFileUpLoader = configuration.mIFileUpLoader;
      mTaskExecutor  = configuration.mTaskExecutor;
      customExecutor = configuration.customExecutor;
      handler        = configuration.handler;
      tasksProcessingType  = configuration.tasksProcessingType;
      threadPoolSize       = configuration.threadPoolSize;
      threadPriority       = configuration.threadPriority;
    }
  }

  private static final String  ERROR_DOWN_HANDLER_WITH_NULL = "DataTransferConfiguration build() 必须在UI线程中执行，如果不是，需要在UI线程  new Handler() 配置进来 ";

}
