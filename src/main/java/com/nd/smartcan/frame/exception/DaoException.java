/*
 * DAO-layer exception built from a code and message or a Status, or wrapped around a
 * ResourceException or SdkException, with the wrapped one kept as the cause.
 */
package com.nd.smartcan.frame.exception;

import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.core.restful.Status;
import com.nd.smartcan.datalayer.exception.SdkException;

/**
 * DAO 层异常：带状态码与服务端错误信息
 */
public class DaoException extends ResourceException {
    private static final long serialVersionUID = 1L;

    public DaoException(int code, String message) {
        super(new Status(code, message));
    }

    public DaoException(Status status) {
        super(status);
    }

    /**
     * Copies the status, extra error info and HTTP response from the wrapped exception.
     */
    public DaoException(ResourceException e) {
        super(e.getStatus());
        setExtraErrorInfo(e.getExtraErrorInfo());
        setHttpResponse(e.getHttpResponse());
        initCause(e);
    }

    /**
     * An SdkException wrapping a ResourceException reuses that status and extra info; otherwise
     * the SdkException's own code and message become the status.
     */
    public DaoException(SdkException e) {
        super(e.getException() instanceof ResourceException ? ((ResourceException) e.getException()).getStatus()
                : new Status(e.getCode(), e.getMessage()));
        if (e.getException() instanceof ResourceException) {
            setExtraErrorInfo(((ResourceException) e.getException()).getExtraErrorInfo());
        }
        initCause(e);
    }
}
