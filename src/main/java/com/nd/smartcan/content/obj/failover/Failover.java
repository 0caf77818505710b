/*
 * Runs a task through an IExecutor and retries it with fresh input after failures. execute() first
 * asks the executor to build the input from getFailoverInfo(). execute(T) then loops: on a failure
 * it checks canFailover, calls onFailover to advance the subclass state, and rebuilds the input
 * with failOver(getFailoverInfo()). Three cases end the loop by rethrowing: an HTTP status outside
 * 500–599 on a NetworkException, a cancellation, or an exhausted canFailover.
 */
package com.nd.smartcan.content.obj.failover;

import android.util.Log;

import com.nd.android.smartcan.network.exception.NetworkException;

import java.io.InterruptedIOException;
import java.util.concurrent.CancellationException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;

/**
 * <p>类描述：failover基类</p>
 */
public abstract class Failover<T, R> implements Cloneable {
    private IExecutor<T, R> mExecutor;

    abstract boolean canFailover();
    abstract Object getFailoverInfo();
    abstract void onFailover();

    public Failover() {
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public R execute() throws Exception {
        if (mExecutor == null) {
            throw new Exception("executor can not be null!");
        }
        return execute(mExecutor.failOver(getFailoverInfo()));
    }

    public void setExecutor(IExecutor<T, R> executor) {
        mExecutor = executor;
    }

    public Failover(IExecutor<T, R> executor) {
        mExecutor = executor;
    }

    public R execute(T failoverInfo) throws Exception {
        if (mExecutor == null) {
            throw new Exception("executor can not be null!");
        }
        while (true) {
            try {
                return mExecutor.execute(failoverInfo);
            } catch (NetworkException e) {
                HttpResponse httpResp = e.getResponse();
                if (httpResp != null) {
                    StatusLine statusLine = httpResp.getStatusLine();
                    // For example, 404 rethrows at once while 503 goes on to the retry checks; a
                    // response without a status line counts as retryable.
                    if (statusLine != null && (statusLine.getStatusCode() < 500 || statusLine.getStatusCode() > 599)) {
                        //非服务器错误，不做Failover处理
                        throw e;
                    }
                }

                // In this branch cancellation is judged by the exception's cause, whereas the
                // generic branch below tests the exception itself.
                if (isCancel(e.getCause())) {
                    throw e;
                }

                if (!canFailover()) {
                    throw e;
                }

                Log.i("Failover", "触发 failover");
                onFailover();
                // failOver runs inside the catch block, so an error while building the next input
                // leaves the loop immediately.
                failoverInfo = mExecutor.failOver(getFailoverInfo());
            } catch (Exception ex) {
                if (isCancel(ex) || !canFailover()) {
                    throw ex;
                }

                Log.i("Failover", "触发 failover");
                onFailover();
                failoverInfo = mExecutor.failOver(getFailoverInfo());
            }
        }
    }

    private boolean isCancel(Throwable ex) {
        if (ex == null) {
            return false;
        }
        return ex instanceof InterruptedException || ex instanceof CancellationException || ex instanceof InterruptedIOException;
    }
}
