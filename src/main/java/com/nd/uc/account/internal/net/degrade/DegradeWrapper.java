/*
 * Runs a request through a DegradeHandler chosen by id. When degrading is enabled and that
 * handler's window is open, the caller's mock data is returned and the real request is skipped.
 * Otherwise the real request runs. Success resets the handler, while a failure caused by a
 * DaoException with a 5xx status adds to the error count before the exception is rethrown.
 * Handlers are created on first use, kept for the wrapper's lifetime and all share the same limit
 * and interval.
 */
package com.nd.uc.account.internal.net.degrade;

import com.nd.smartcan.frame.exception.DaoException;
import com.nd.uc.account.NdUcSdkException;
import com.nd.uc.account.internal.util.CommonUtil;
import com.nd.uc.account.internal.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class DegradeWrapper {

    private static final String TAG = DegradeWrapper.class.getSimpleName();

    /**
     * The caller supplies both the real request and the fallback value that is returned while the
     * id is degraded.
     */
    public interface OnDegradeRequestListener<T> {
        T mockData();

        T request() throws NdUcSdkException;
    }

    private final int mErrorCount;
    private final long mIntervalTime;
    /**
     * Keyed by the caller's id so each endpoint is counted separately; reads and writes happen
     * only inside the lock in getDegradeHandler.
     */
    private Map<Integer, DegradeHandler> mDegradeHandlerMap;

    public DegradeWrapper(int errorCount, long timeInterval) {
        this.mErrorCount = errorCount;
        this.mIntervalTime = timeInterval;
        mDegradeHandlerMap = new HashMap<Integer, DegradeHandler>();
    }

    private DegradeHandler getDegradeHandler(int id) {
        // The lock makes get-or-create atomic, so two threads with the same id share one handler
        // instead of each counting on its own.
        synchronized (this) {
            DegradeHandler degradeHandler = mDegradeHandlerMap.get(id);

            if (degradeHandler == null) {
                degradeHandler = new DegradeHandler(mErrorCount, mIntervalTime);
                mDegradeHandlerMap.put(id, degradeHandler);
            }

            return degradeHandler;
        }
    }

    public <T> T wrapperDegradeRequest(boolean isEnableDegrade, int id,
                                       OnDegradeRequestListener<T> onDegradeRequestListener) throws NdUcSdkException {
        T t;
        DegradeHandler degradeHandler = getDegradeHandler(id);
        // With isEnableDegrade false the handler is still created and still counts errors, but
        // mock data is never returned.
        if (isEnableDegrade && degradeHandler.isDegrade()) {
            Logger.d(TAG, "触发降级，返回mock数据");
            return onDegradeRequestListener.mockData();
        } else {
            try {
                t = onDegradeRequestListener.request();
                degradeHandler.reset();
                Logger.d(TAG, "接口正常，重置降级计数");
            } catch (NdUcSdkException e) {
                Logger.d(TAG, "接口异常，错误：" + e.getMessage());
                // Only the cause is examined: failures whose cause is not a DaoException, or that
                // have no status, leave the count unchanged.
                Throwable throwable = e.getCause();
                if (throwable instanceof DaoException) {
                    DaoException daoException = (DaoException) throwable;
                    if (daoException.getStatus() != null && CommonUtil.is5xx(daoException.getStatus().getCode())) {
                        degradeHandler.upgradeErrorCount();
                    }
                }
                // The original exception is rethrown whether or not it was counted; counting only
                // affects later calls.
                throw e;
            }
        }
        return t;
    }
}
