/*
 * Wraps one CacheProxy as a refresh job that sends its request and, in list-cache mode, follows
 * further pages. Each successful result goes to an optional success callback, and an optional
 * completion callback runs at the end. CacheExpireChecker uses getApiNs and getApiName to key and
 * match tasks and calls trigger to run them.
 */
package com.nd.smartcan.datalayer.cache;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.datalayer.interfaces.ICallBackBlock;

import java.util.Map;

import org.json.JSONException;

public class CacheExpireCheckerTask {
    // 是否启动后立即执行
    boolean mTriggerAtStart;
    //cacheProxy
    CacheProxy mCacheProxy;
    //onRequestSuccess
    CacheProxy.CacheProxyCallBackResult mOnRequestSuccess;
    //onComplete
    ICallBackBlock.IVoidBlock mOnComplete;

    /**
     * Without callbacks, trigger only refreshes through the proxy and reports success or failure.
     */
    public CacheExpireCheckerTask(CacheProxy pCacheProxy) {
        mCacheProxy = pCacheProxy;
    }

    public CacheExpireCheckerTask(CacheProxy pCacheProxy,CacheProxy.CacheProxyCallBackResult success, ICallBackBlock.IVoidBlock complete) {
        mCacheProxy = pCacheProxy;
        mOnRequestSuccess = success;
        mOnComplete = complete;
    }

    public String getApiNs() {
        // Without a proxy both names are empty, so the checker keys such a task as ":".
        if (mCacheProxy != null) {
            return mCacheProxy.getApiNs();
        }
        return "";
    }

    public String getApiName() {
        if (mCacheProxy != null) {
            return mCacheProxy.getApiName();
        }
        return "";
    }

    public boolean isTriggerAtStart() {
        return mTriggerAtStart;
    }

    public void setTriggerAtStart(boolean pTriggerAtStart) {
        mTriggerAtStart = pTriggerAtStart;
    }

    public boolean trigger(final Map<String, Object> param) {
        return trigger(param, false);
    }

    public boolean trigger(final Map<String, Object> param, boolean captureExceptionAndWarning) {
        if (null != param) {
            try {
                // Extra parameters go into the POST body before the request is sent. A JSON
                // failure is logged, and the refresh is reported as failed without sending.
                mCacheProxy.httpClient().addPostDictionary(param);
            } catch (JSONException e) {
                Logger.w(getClass(), e.getMessage() + "");
                return false;
            }
        }
        // The flag becomes the proxy's force-request setting; the one-argument trigger passes
        // false.
        mCacheProxy.setForceRequest(captureExceptionAndWarning);
        boolean success = true;
        while (true) {
            // 发送请求
            CacheProxyResult result = mCacheProxy.sendRequestWithRefreshCallBack(null);

            // 处理返回结果
            if (result.success()) {
                // In list-cache mode, a response with more records than the page size counts as a
                // sign of more data. The result is reported, the proxy moves to the next page and
                // the loop sends again. Example: with page size 20, 21 records loop again, while
                // 20 records are reported and the loop stops.
                if (mCacheProxy.getCacheMode() == CacheMode.listCache && result.count() > mCacheProxy.getPageSize()) {
                    if (mOnRequestSuccess != null) {
                        mOnRequestSuccess.CallBackResult(result);
                    }
                    // 下一页
                    mCacheProxy.nextPage();
                    continue;
                } else {
                    if (mOnRequestSuccess != null) {
                        mOnRequestSuccess.CallBackResult(result);
                    }
                }
            } else {
                // A failed request ends the loop, skips the completion callback and makes trigger
                // return false, even when earlier pages were already reported.
                success = false;
            }
            break;
        }

        if (success && (mOnComplete!=null)) {
            mOnComplete.triggerBlock();
        }
        return success;
    }

}
