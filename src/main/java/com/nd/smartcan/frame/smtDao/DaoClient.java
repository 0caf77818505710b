package com.nd.smartcan.frame.smtDao;

import com.nd.smartcan.datatransfer.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * 数据层缓存框架客户端的唯一顶层入口。
 */
public final class DaoClient implements ICall.Factory {
    /**
     * The Builder's int timeouts widen to long here and are read back through the ...Millis
     * getters. Each defaults to 10000.
     */
    private final boolean retryOnConnectionFailure;
    private final long connectTimeout;
    private final long readTimeout;
    private final long writeTimeout;
    private final int retryTime;
    //网络请求事件监听器，
    private final DaoEventListener.Factory eventListenerFactory;
    //调度器，内部维护一个线程池
    private final DaoDispatcher dispatcher;
    //拦截器链
    private final List<IDaoInterceptor> interceptors;
    //网络拦截器链
    private final List<IDaoInterceptor> networkInterceptors;
    //缓存执行线程池
    private final Executor cacheExecutor;
    private final boolean asyncSaveCache;

    /**
     * Constructs a new dao client with the default configuration.
     */
    public DaoClient() {
        // Defaults are 10000 for each timeout, one retry, retry on connection failure on, and
        // async cache saving on. The client also gets a fresh dispatcher and cache executor.
        this(new Builder());
    }

    public Executor cacheExecutor() {
        return cacheExecutor;
    }

    public long connectTimeoutMillis() {
        return connectTimeout;
    }

    public DaoDispatcher dispatcher() {
        return dispatcher;
    }

    public DaoEventListener.Factory eventListenerFactory() {
        return eventListenerFactory;
    }

    /**
     * Returns an immutable list of interceptors that observe the full span of each call: from before
     * the connection is established (if any) until after the response source is selected (either the
     * origin server, cache, or both).
     */
    public List<IDaoInterceptor> interceptors() {
        return interceptors;
    }

    public boolean isAsyncSaveCache() {
        return asyncSaveCache;
    }

    /**
     * Returns an immutable list of interceptors that observe a single network request and response.
     * These interceptors must call {@link IDaoInterceptor.IDaoChain#process} exactly once: it is an error for
     * a interceptor to short-circuit the network by returning a response. This also
     * includes that for a interceptor to retry a failed network request.
     */
    public List<IDaoInterceptor> networkInterceptors() {
        return networkInterceptors;
    }

    /** Prepares the {@code request} to be executed at some point in the future. */
    @Override
    public ICall newCall(DaoRequest request) {
        // Each call gets its own event listener from the factory. Nothing runs until the call is
        // executed or queued.
        return DaoRealCall.newDaoRealCall(this, request);
    }

    public long readTimeoutMillis() {
        return readTimeout;
    }

    public boolean retryOnConnectionFailure() {
        return retryOnConnectionFailure;
    }

    public int retryTime() {
        return retryTime;
    }

    public long writeTimeoutMillis() {
        return writeTimeout;
    }

    DaoClient(Builder builder) {
        this.retryOnConnectionFailure = builder.retryOnConnectionFailure;
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
        this.writeTimeout = builder.writeTimeout;
        this.retryTime = builder.retryTime;
        this.eventListenerFactory = builder.eventListenerFactory;
        this.dispatcher = builder.dispatcher;
        // The lists are copied before wrapping, so interceptors added to the Builder after build()
        // never reach this client, and the getters return read-only views.
        this.interceptors = Collections.unmodifiableList(new ArrayList<>(builder.interceptors));
        this.networkInterceptors = Collections.unmodifiableList(new ArrayList<>(builder.networkInterceptors));
        this.cacheExecutor = builder.cacheExecutor;
        this.asyncSaveCache = builder.asyncSaveCache;
    }

    /**
     * The dispatcher and event listener factory are final and have no setters. Every Builder
     * therefore makes its own DaoDispatcher and uses the NONE listener, so clients from different
     * builders do not share the limit on running requests.
     */
    public static final class Builder {
        //同步缓存请求线程池
        Executor cacheExecutor;
        //拦截器，在发起请求后，用于在OriginData的基础上处理其它逻辑.比如采用json等策略进行解析
        final List<IDaoInterceptor> interceptors = new ArrayList<>();
        //网络拦截器
        final List<IDaoInterceptor> networkInterceptors = new ArrayList<>();
        boolean retryOnConnectionFailure = true;
        int connectTimeout = 10000;
        int readTimeout = 10000;
        int writeTimeout = 10000;
        int retryTime = 1;
        final DaoEventListener.Factory eventListenerFactory = DaoEventListener.factory(DaoEventListener.NONE);
        final DaoDispatcher dispatcher = new DaoDispatcher();
        //是否是异步保存缓存. 通过修改此值, 可设置是否采用同步或异步将网络数据进行缓存.
        //因为网络数据向缓存中保存,默认的过程是会进行线程池的异步操作,所以用户在通过异步接收网络返回值的时候将无法在onSuccess方法中保证是在主线程中执行
        boolean asyncSaveCache = true;

        public Builder() {
            // The default cache executor is created eagerly, even if cacheExecutor(...) replaces
            // it later, so a Builder that is never given one still holds a non-null executor.
            initEmptyFieldsWithDefaultValues();
        }

        //初始化未设置的默认属性
        private void initEmptyFieldsWithDefaultValues() {
            //初始化cache线程池
            if (cacheExecutor == null) {
                cacheExecutor = DaoUtils
                        .createExecutor(5, 2, QueueProcessingType.FIFO);
            }
        }

        public Builder addInterceptor(IDaoInterceptor interceptor) {
            // Null is rejected here so the chain never holds a null interceptor. Interceptors run
            // in the order they were added.
            if (interceptor == null) throw new IllegalArgumentException("interceptor == null");
            interceptors.add(interceptor);
            return this;
        }

        public Builder addNetworkInterceptor(IDaoInterceptor interceptor) {
            if (interceptor == null) throw new IllegalArgumentException("interceptor == null");
            networkInterceptors.add(interceptor);
            return this;
        }

        public Builder asyncSaveCache(boolean asyncSaveCache) {
            this.asyncSaveCache = asyncSaveCache;
            return this;
        }

        public DaoClient build() {
            return new DaoClient(this);
        }

        public Builder cacheExecutor(Executor executor) {
            // Not null-checked. Whatever is passed is handed out later through getSelfExecutor.
            this.cacheExecutor = executor;
            return this;
        }

        public Builder connectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder readTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public Builder retryOnConnectionFailure(Boolean retryOnConnectionFailure) {
            this.retryOnConnectionFailure = retryOnConnectionFailure;
            return this;
        }

        public Builder retryTime(int retryTime) {
            // This value is passed through SecurityDelegate.get_retry_times before reaching the
            // chain, so the chain's maxRetryTime can differ from it.
            this.retryTime = retryTime;
            return this;
        }

        public Builder writeTimeout(int writeTimeout) {
            this.writeTimeout = writeTimeout;
            return this;
        }
    }
}
