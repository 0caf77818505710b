/*
 * Base for extended request delegates. It holds a retry-check flag, which stays true until
 * setRetryCheck changes it, and reports the whole URL.
 */
package com.nd.smartcan.core.restful;

import com.nd.smartcan.core.security.IExtendedRequestDelegate;

/**
 * IExtendedRequestDelegate 的基类：记录本次错误处理是否首次检查重试
 */
public abstract class AbsExtendedRequestDelegate implements IExtendedRequestDelegate {

    private boolean mRetryCheck = true;

    public void setRetryCheck(boolean retryCheck) {
        mRetryCheck = retryCheck;
    }

    public boolean isRetryCheck() {
        return mRetryCheck;
    }

    /** 完整的请求地址 */
    public String getWholeUrl() {
        // Returns getUrl() by default; subclasses can override this method to report a different
        // URL.
        return getUrl();
    }
}
