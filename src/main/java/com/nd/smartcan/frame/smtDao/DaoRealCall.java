/*
 * Runs one request through an interceptor pipeline, either synchronously in execute or on a
 * dispatcher thread through the inner AsyncCall. Both paths register with the client's dispatcher
 * before running and report finished afterwards. Both share the Interrupt that cancel sets. The
 * chain is rebuilt on every run from built-in interceptors placed around the client's own lists.
 * Its timeouts, retry count and executor come from the client.
 */
package com.nd.smartcan.frame.smtDao;

import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.core.restful.Status;
import com.nd.smartcan.core.security.SecurityDelegate;
import com.nd.smartcan.frame.defaultBusiness.SMTRetryAfterInterceptor;
import com.nd.smartcan.frame.smtDao.cache.DaoCacheInterceptor;
import com.nd.smartcan.frame.smtDao.cache.QueryCacheInterceptor;
import com.nd.smartcan.frame.smtDao.dataParser.DaoDataParserInterceptor;
import com.nd.smartcan.frame.smtDao.network.DaoNetWorkInterceptor;
import com.nd.smartcan.frame.smtDao.preprocess.DaoPreProcessInterceptor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * 默认的调用逻辑
 */
final class DaoRealCall implements ICall {
    private final DaoClient client;
    /**
     * Not final because newDaoRealCall assigns it after construction, once the call exists and can
     * be handed to the listener factory.
     */
    private DaoEventListener eventListener;
    private final DaoRequest originalRequest;
    private final Interrupt interrupt;
    /**
     * Checked and set under the call's monitor in execute, so a second execute throws.
     */
    private boolean executed;

    private DaoRealCall(DaoClient client, DaoRequest originalRequest) {
        this.client = client;
        this.originalRequest = originalRequest;
        this.interrupt = new Interrupt();
    }

    //生成一个真正的call实例，并通过client创建事件监听器
    static DaoRealCall newDaoRealCall(DaoClient client, DaoRequest originalRequest) {
        DaoRealCall call = new DaoRealCall(client, originalRequest);
        call.eventListener = client.eventListenerFactory().create(call);
        return call;
    }

    public void cancel() {
        interrupt.cancel();
    }

    //同步执行
    @Override
    public DaoResponse execute() throws ResourceException {
        synchronized (this) {
            if (executed) throw new IllegalStateException("Already Executed");
            executed = true;
        }
        DaoResponse result;
        eventListener.callStart(this);
        try {
            client.dispatcher().executed(this);
            result = getResponseWithInterceptorChain();
            if (result == null) throw new ResourceException(new Status(1101, "Canceled"));
        } catch (ResourceException e) {
            // Only ResourceException reaches callFailed. The finally block still unregisters the
            // call from the dispatcher for any exception.
            eventListener.callFailed(this, e);
            throw e;
        } finally {
            client.dispatcher().finished(this);
        }
        return result;

    }

    /**
     * This runnable has shared state with the call.
     * Holds the name of the shared call. Using the name of the original request.
     */
    final class AsyncCall extends MafNamedRunnable {
        private final ICallback responseCallback;

        AsyncCall(ICallback responseCallback) {
            super("cacheDao " + originalRequest.url());
            this.responseCallback = responseCallback;
        }

        DaoRequest request() {
            return originalRequest;
        }

        DaoRealCall get() {
            return DaoRealCall.this;
        }

        @Override
        protected void execute() {
            try {
                DaoResponse response = getResponseWithInterceptorChain();

                // Cancellation is checked only after the chain returns. A call cancelled
                // mid-flight still does its work, but it reports onFailure with status 1101
                // instead of delivering the response.
                if (interrupt.isCanceled()) {
                    responseCallback.onFailure(DaoRealCall.this, new ResourceException(new Status(1101, "Canceled")));
                } else {
                    responseCallback.onResponse(DaoRealCall.this, response);
                }

            } catch (ResourceException e) {
                responseCallback.onFailure(DaoRealCall.this, e);

            } finally {
                // Frees a running slot so the dispatcher can start the next ready call. This also
                // runs when the callback itself throws.
                client.dispatcher().finished(this);
            }
        }
    }

    /**
     * Order matters here. The retry-after interceptor runs first, and client interceptors come
     * next, so they wrap preprocessing, both cache stages and parsing. Client network interceptors
     * sit directly before the network interceptor, which ends the chain. With no client
     * interceptors the list holds six entries.
     */
    DaoResponse getResponseWithInterceptorChain() throws ResourceException {
        //构建拦截器链

        List<IDaoInterceptor> interceptors = new ArrayList<>();
        interceptors.add(new SMTRetryAfterInterceptor());   //加入RetryAfter拦截器，用于根据后台返回的retryAfter字段进行请求拦截
        interceptors.addAll(client.interceptors());
        interceptors.add(new DaoPreProcessInterceptor());
        interceptors.add(new QueryCacheInterceptor());
        interceptors.add(new DaoCacheInterceptor());
        interceptors.add(new DaoDataParserInterceptor());
        interceptors.addAll(client.networkInterceptors());
        interceptors.add(new DaoNetWorkInterceptor());

        //通过SecurityDelegate换算实际的重试次数
        int maxTryTimes = SecurityDelegate.get_retry_times(client.retryTime());

        // Starts at index 0 with the original request. Each interceptor may pass a different
        // request downstream.
        return new DaoRealInterceptorChain(interceptors, 0, originalRequest, this, eventListener, client.connectTimeoutMillis(), client.readTimeoutMillis(), client.writeTimeoutMillis(),
                maxTryTimes, client.retryOnConnectionFailure()).process(originalRequest);
    }

    @Override
    public Executor getSelfExecutor() {
        return client.cacheExecutor();
    }

    @Override
    public boolean isAsyncSaveCache() {
        return client.isAsyncSaveCache();
    }

    public boolean isCanceled() {
        return interrupt.isCanceled();
    }

    @Override
    public boolean isExecuted() {
        return executed;
    }

    @Override
    public DaoRequest request() {
        return originalRequest;
    }
}
